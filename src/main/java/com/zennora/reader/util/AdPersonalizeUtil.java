package com.zennora.reader.util;

import com.zennora.reader.config.ReaderConfig;

/**
 * Whether ads may be personalised: the user's switch on the personal ad settings page.
 */
public class AdPersonalizeUtil {

    public static boolean isPersonalAdOn() {
        return ReaderConfig.getPersonalAdStatus() == 1;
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
