package com.zennora.reader.util;

/**
 * Whether ads may be personalised: the user's switch on the personal ad settings page (on until
 * turned off).
 */
public class AdPersonalizeUtil {

    private static final String KEY = "key_personal_ad_switch";

    public static boolean isPersonalAdOn() {
        return ((Integer) PrefsHelper.readPref(PrefsHelperContext.get(), KEY, Integer.valueOf(1))).intValue() == 1;
    }

    public static void setPersonalAdOn(boolean on) {
        PrefsHelper.writePref(PrefsHelperContext.get(), KEY, Integer.valueOf(on ? 1 : 0));
    }

    public static boolean isPersonalAdOpen() {
        return isPersonalAdOn();
    }

    public static boolean isPersonalized() {
        return isPersonalAdOn();
    }

    public static boolean isPersonalizedAdEnabled() {
        return isPersonalAdOn();
    }
}
