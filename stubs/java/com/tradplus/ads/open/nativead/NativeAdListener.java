/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), which is not served here: how a native ad unit answers a load.
 */
package com.tradplus.ads.open.nativead;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;

public interface NativeAdListener {
    void onAdLoaded(TPAdInfo adInfo, TPCustomNativeAd nativeAd);

    void onAdLoadFailed(String adUnitId, String message);
}
