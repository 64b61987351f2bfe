package com.zennora.reader.ad.shell;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;

import java.util.List;

/**
 * Stand-in for the entry of the own native ad SDK (an ad service, not rebuilt here): a request
 * is accepted and answered on the main thread with no fill.
 */
public class LianWxAd {
    public static final int CODE_NO_FILL = 20001;

    private final AdSlot slot;
    private final NativeAdListener<List<WXAdvNativeAd>> listener;

    private LianWxAd(AdSlot slot, NativeAdListener<List<WXAdvNativeAd>> listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public static LianWxAd loadAdvNativeAd(AdSlot slot, Activity activity, NativeAdListener<List<WXAdvNativeAd>> listener) {
        return new LianWxAd(slot, listener);
    }

    public void loadAds() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadFailed(CODE_NO_FILL, "no ad for slot " + (slot != null ? slot.getSlotId() : null));
            }
        });
    }
}
