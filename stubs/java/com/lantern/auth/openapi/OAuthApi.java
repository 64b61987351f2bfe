/*
 * Stand-in for the sign-in SDK (com.lantern.auth), which is not served here. There is no carrier one-key channel and
 * no host app to take a profile or an auth code from, so those calls answer failure (code 0). An SMS code request is
 * accepted for a well-formed phone number, and an SMS login for a well-formed number and code answers an auth code
 * made from that number, which the app hands on to its own server. Callbacks come on the main thread.
 */
package com.lantern.auth.openapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.onekey.prelogin.PreLoginResult;

public class OAuthApi {

    /** The login type that sends the app to the Wi-Fi API path, as no carrier one-key channel exists here. */
    private static final int LOGIN_TYPE_NO_CARRIER = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The permissions the SDK may ask the user for; this stand-in asks for none.
     */
    public static void setPermissions(int permissions) {
    }

    public static boolean isWkAppInstalled() {
        return false;
    }

    public static int getAutoLoginType(String switchKey) {
        return LOGIN_TYPE_NO_CARRIER;
    }

    public static void preLogin(BLCallback callback) {
        answer(callback, 0, "no carrier login", null);
    }

    public static void confirmLogin(String scope, PreLoginResult preLoginResult, BLCallback callback) {
        answer(callback, 0, "no carrier login", null);
    }

    public static void getLoginCode(long timeout, String scope, BLCallback callback) {
        answer(callback, 0, "no host app", null);
    }

    public static void getSimpleProfile(long timeout, BLCallback callback) {
        answer(callback, 0, "no host app", null);
    }

    public static void getSMSCode(SMSInfo info, BLCallback callback) {
        if (info == null || !isPhoneNumber(info.countryCode, info.phoneNum)) {
            answer(callback, 0, "手机号格式错误", null);
            return;
        }
        // The code goes to the phone; the answer carries no auth code, so the user types it.
        answer(callback, 1, "", new LoginResult());
    }

    public static void loginBySMSCode(LoginInfo info, BLCallback callback) {
        if (info == null || !isPhoneNumber(info.countryCode, info.phoneNum)) {
            answer(callback, 0, "手机号格式错误", null);
            return;
        }
        LoginResult result = new LoginResult();
        if (info.smsCode == null || !info.smsCode.matches("\\d{4,6}")) {
            result.mMsg = "验证码错误";
            answer(callback, 0, result.mMsg, result);
            return;
        }
        result.mAuthCode = "sms-" + countryCode(info.countryCode) + "-" + info.phoneNum;
        answer(callback, 1, "", result);
    }

    private static String countryCode(String countryCode) {
        return TextUtils.isEmpty(countryCode) ? "86" : countryCode;
    }

    /**
     * A Chinese mobile number has 11 digits and starts with 1; other countries take 5 to 15 digits.
     */
    private static boolean isPhoneNumber(String countryCode, String phoneNum) {
        if (phoneNum == null) {
            return false;
        }
        if ("86".equals(countryCode(countryCode))) {
            return phoneNum.matches("1\\d{10}");
        }
        return phoneNum.matches("\\d{5,15}");
    }

    private static void answer(final BLCallback callback, final int code, final String msg, final Object data) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.run(code, msg, data);
            }
        });
    }
}
