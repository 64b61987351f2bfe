package com.zennora.reader.ad.bases.listener;

public interface NativeAdListener<T> {

    void onAdLoadSuccess(T ads);

    void onAdLoadFailed(int code, String message);
}
