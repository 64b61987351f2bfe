/*
 * Stand-in for the sign-in SDK (com.lantern.auth), which is not served here: the answer to a login, an auth code the
 * app hands on to its own server, or a message.
 */
package com.lantern.auth.openapi;

public class LoginResult {
    public String mAuthCode;
    public String mMsg;
}
