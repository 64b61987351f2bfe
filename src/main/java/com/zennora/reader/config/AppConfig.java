package com.zennora.reader.config;

import com.zennora.reader.util.CacheManager;

/**
 * App-wide housekeeping around a change of user.
 */
public class AppConfig {

    /**
     * The app key the auth request sends with the device facts.
     */
    public static final String APP_KEY = "TD0801";

    public static String getAppKey() {
        return APP_KEY;
    }

    /**
     * Forgets what was fetched for the previous user.
     */
    public static void clearUserCache() {
        CacheManager.getInstance().clear();
    }

    /**
     * Removes the previous user's book data (downloaded chapters and their databases).
     */
    public static void clearBookCache() {
        StoragePaths.clearBookData();
    }
}
