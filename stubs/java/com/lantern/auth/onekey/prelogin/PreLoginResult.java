/*
 * Stand-in for the sign-in SDK (com.lantern.auth), which is not served here: the carrier's answer to a one-key
 * pre-login, the network type and the masked phone number.
 */
package com.lantern.auth.onekey.prelogin;

public class PreLoginResult {
    public int mLoginType;
    public String mMaskPhone;
}
