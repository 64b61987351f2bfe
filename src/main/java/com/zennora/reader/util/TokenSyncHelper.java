package com.zennora.reader.util;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.TokenPreferences;
import com.zennora.reader.config.User;

/**
 * Copies the user's token to the token preferences, which the requests and reports read.
 */
public class TokenSyncHelper {

    public static void sync() {
        String token = User.getInstance().getToken();
        if (!StringUtils.isEmpty(token)) {
            TokenPreferences.saveToken(WKRApplication.getInstance(), token);
        }
    }
}
