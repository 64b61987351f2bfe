/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), which is not served here: the loader of a native ad unit. No ad
 * network is linked, so every load answers no fill.
 */
package com.tradplus.ads.open.nativead;

import android.content.Context;

public class TPNative {
    private final String adUnitId;
    private NativeAdListener listener;

    public TPNative(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, "no fill");
        }
    }
}
