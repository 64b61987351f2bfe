package com.zennora.reader.util;

import com.zennora.reader.config.ReaderConfig;

/**
 * A login attempt starts clean: what the previous attempt noted is forgotten.
 */
public class LoginSessionUtils {

    public static void reset() {
        ReaderConfig.setLoginClicked(false);
        ReaderConfig.setPrivacyLoginConfirmed(false);
    }
}
