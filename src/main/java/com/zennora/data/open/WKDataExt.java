package com.zennora.data.open;

/**
 * Profile events of the collector: a sign-up or sign-in binds the events to the user, a sign-off
 * ends that.
 */
public class WKDataExt {

    public static void onRegister(String channel, String userId) {
        WKData.setProfileId(userId);
        WKData.onEvent("profile_register_" + channel, null);
    }

    public static void onProfileSignOff() {
        WKData.onEvent("profile_sign_off", null);
        WKData.setProfileId(null);
    }
}
