package com.zennora.reader.engine.ad.tradplus;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;
import com.zennora.reader.util.LogUtil;

import java.util.LinkedList;

/**
 * Loads the reader banner's native ads through TradPlus and keeps the filled ones until the banner
 * takes them; an ad older than half an hour is no longer shown.
 */
public class TradPlusAdManager {

    private static final String BANNER_UNIT_ID = "reader_banner";
    private static final long AD_LIFETIME = 30 * 60 * 1000L;
    private static final int MAX_CACHED = 2;
    private static final TradPlusAdManager instance = new TradPlusAdManager();

    private final LinkedList<AdRequestInfo> cachedAds = new LinkedList<>();
    private boolean loading;

    public static TradPlusAdManager getInstance() {
        return instance;
    }

    /**
     * Starts a load unless one is running or the cache is full; force loads even when it is full.
     */
    public synchronized void loadAd(Activity activity, boolean force, int bookId, int pageType) {
        dropExpired();
        if (loading || (!force && cachedAds.size() >= MAX_CACHED)) {
            return;
        }
        loading = true;
        TPNative tpNative = new TPNative(activity, BANNER_UNIT_ID);
        tpNative.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo adInfo, TPCustomNativeAd nativeAd) {
                synchronized (TradPlusAdManager.this) {
                    loading = false;
                    cachedAds.addLast(new AdRequestInfo(nativeAd, adInfo));
                    while (cachedAds.size() > MAX_CACHED) {
                        cachedAds.removeFirst();
                    }
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, String message) {
                synchronized (TradPlusAdManager.this) {
                    loading = false;
                }
                LogUtil.d("TradPlusAdManager", "load failed: " + message + " book " + bookId + " page " + pageType);
            }
        });
        tpNative.loadAd();
    }

    /**
     * Takes the oldest ad still fresh enough, or null.
     */
    public synchronized AdRequestInfo getCachedAd() {
        dropExpired();
        return cachedAds.pollFirst();
    }

    private void dropExpired() {
        long now = System.currentTimeMillis();
        while (!cachedAds.isEmpty() && now - cachedAds.peekFirst().loadTime > AD_LIFETIME) {
            cachedAds.removeFirst();
        }
    }
}
