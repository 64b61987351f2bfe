package com.zennora.reader.engine.ad.cache;

import com.zennora.reader.util.ReaderConfigUtil;

/**
 * Settings of the ads shown on the reader's pages.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Ads filled by an SDK are shown in the SDK's own view laid over the page.
     */
    public boolean isNativeAdEnabled() {
        return ReaderConfigUtil.isSdkAdModelEnabled();
    }
}
