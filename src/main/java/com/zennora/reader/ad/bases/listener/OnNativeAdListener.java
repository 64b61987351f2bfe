package com.zennora.reader.ad.bases.listener;

import android.view.View;

public interface OnNativeAdListener {

    void onAdShow(View view);

    void onAdClick(View view);

    void onAdStatus(int status);

    void onAdError(int code, String message);
}
