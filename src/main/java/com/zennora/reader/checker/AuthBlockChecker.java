package com.zennora.reader.checker;

import com.zennora.reader.util.ConfigCacheUtil;

/**
 * Whether the server has the automatic (one-tap) sign-in blocked for this device.
 */
public class AuthBlockChecker {

    public static boolean isBlocked() {
        return ConfigCacheUtil.getInt("auth_block", 0) == 1;
    }
}
