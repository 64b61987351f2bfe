/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), which is not served here: a loaded native ad, the network that
 * filled it and its view data.
 */
package com.tradplus.ads.mgr.nativead;

public class TPCustomNativeAd {
    private final String customNetworkName;
    private final TPNativeAdView nativeAdView;

    public TPCustomNativeAd(String customNetworkName, TPNativeAdView nativeAdView) {
        this.customNetworkName = customNetworkName;
        this.nativeAdView = nativeAdView;
    }

    public String getCustomNetworkName() {
        return customNetworkName;
    }

    public TPNativeAdView getNativeAdView() {
        return nativeAdView;
    }
}
