package com.zennora.reader.ad.core.base;

import com.zennora.reader.ad.bases.listener.OnNativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdImage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded native ad of the own ad SDK: its texts, images and app info, bound to a
 * WxAdvNativeContentAdView to show it. The SDK stand-in (LianWxAd) loads none.
 */
public class WXAdvNativeAd extends BaseNativeAds {
    private final long createTime = System.currentTimeMillis();
    private String qid;
    private String sid;
    private String adSlotId;
    private String buttonText;
    private String adLogo;
    private final List<AdImage> images = new ArrayList<>();
    private final JSONObject appInfo = new JSONObject();
    private OnNativeAdListener onNativeAdListener;
    private boolean expired;

    public long getCreateTime() {
        return createTime;
    }

    public String getQid() {
        return qid;
    }

    public String getSid() {
        return sid;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getAdLogo() {
        return adLogo;
    }

    public List<AdImage> getImages() {
        return images;
    }

    public JSONObject getAPPInfo() {
        return appInfo;
    }

    public void setOnNativeAdListener(OnNativeAdListener listener) {
        this.onNativeAdListener = listener;
    }

    OnNativeAdListener getOnNativeAdListener() {
        return onNativeAdListener;
    }

    /**
     * The cache dropped the ad as too old; it is not shown any more.
     */
    public void onAdExpire() {
        expired = true;
    }

    boolean isExpired() {
        return expired;
    }

    public void destroy() {
        onNativeAdListener = null;
    }
}
