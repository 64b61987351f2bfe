package com.zennora.reader.wxfeedad;

import com.zennora.reader.ad.core.base.WXAdvNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the feed ads loaded for the current user; a user switch drops them.
 */
public class WxFeedAdManager {
    private static WxFeedAdManager instance;
    private final List<WXAdvNativeAd> ads = new ArrayList<>();

    public static synchronized WxFeedAdManager getInstance() {
        if (instance == null) {
            instance = new WxFeedAdManager();
        }
        return instance;
    }

    public void reset() {
        synchronized (ads) {
            for (WXAdvNativeAd ad : ads) {
                ad.destroy();
            }
            ads.clear();
        }
    }
}
