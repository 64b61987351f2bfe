package com.zennora.reader.util;

import com.zennora.reader.config.ReaderConfig;

/**
 * Whether ads may be personalised: the user's switch on the personal ad settings page.
 */
public class AdPersonalizeUtil {

    public static boolean isPersonalAdOn() {
        return ReaderConfig.getPersonalAdStatus() == 1;
    }
}
