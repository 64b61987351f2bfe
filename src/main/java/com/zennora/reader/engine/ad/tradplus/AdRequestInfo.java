package com.zennora.reader.engine.ad.tradplus;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.zennora.reader.ad.bases.base.TKBean;

/**
 * A native ad TradPlus filled, with what the SDK told about it and the request's own data.
 */
public class AdRequestInfo {
    public TPCustomNativeAd nativeAd;
    public TPAdInfo adInfo;
    public TKBean tkBean;
    public long loadTime;

    public AdRequestInfo(TPCustomNativeAd nativeAd, TPAdInfo adInfo) {
        this.nativeAd = nativeAd;
        this.adInfo = adInfo;
        this.loadTime = System.currentTimeMillis();
    }
}
