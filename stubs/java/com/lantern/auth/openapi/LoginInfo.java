/*
 * Stand-in for the sign-in SDK (com.lantern.auth), which is not served here: a phone number with the SMS code typed
 * for it.
 */
package com.lantern.auth.openapi;

public class LoginInfo {
    public String countryCode;
    public String phoneNum;
    public String scope;
    public String smsCode;
}
