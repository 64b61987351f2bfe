/*
 * Stand-in for the sign-in SDK (com.lantern.auth), which is not served here: the phone number an SMS code is asked for.
 */
package com.lantern.auth.openapi;

public class SMSInfo {
    public String countryCode;
    public String phoneNum;
    public String scope;
}
