package com.zennora.reader.ad.core.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zennora.reader.ad.bases.listener.OnNativeAdListener;

/**
 * The container a native ad is shown in: the app's own views for the title, text, icon, media
 * and action are registered, then the ad is bound; a tap on the action view reports a click.
 */
public class WxAdvNativeContentAdView extends FrameLayout {
    private View titleView;
    private View descView;
    private View iconView;
    private View callToActionView;
    private AdMediaView mediaView;
    private WXAdvNativeAd nativeAd;

    public WxAdvNativeContentAdView(Context context) {
        super(context);
    }

    public WxAdvNativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public void setMediaView(AdMediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void setNativeAd(final WXAdvNativeAd ad) {
        this.nativeAd = ad;
        if (ad == null || ad.isExpired() || ad.closed) {
            if (callToActionView != null) {
                callToActionView.setOnClickListener(null);
            }
            return;
        }
        if (callToActionView != null) {
            callToActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnNativeAdListener listener = ad.getOnNativeAdListener();
                    if (listener != null) {
                        listener.onAdClick(v);
                    }
                }
            });
        }
        OnNativeAdListener listener = ad.getOnNativeAdListener();
        if (listener != null) {
            listener.onAdShow(this);
        }
    }
}
