package com.zennora.reader.util;

/**
 * Server switches for optional features.
 */
public class FeatureConfig {

    /**
     * Which VIP price list to ask for.
     */
    public static int getVipListType() {
        return ConfigCacheUtil.getInt("vip_list_type", 0);
    }

    public static boolean isWxFeedAdEnabled() {
        return ConfigCacheUtil.getInt("wx_feed_ad_switch", 0) == 1;
    }
}
