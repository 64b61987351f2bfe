package com.zennora.reader.ad.core.base;

/**
 * A native ad of the own ad SDK, as the bidding cache sees it.
 */
public class BaseNativeAds {
    protected String title;
    protected String desc;
    protected String source;
    protected int ecpm;
    protected int bidType;
    protected int dspId;
    protected String platformAdId;
    protected int renderType;
    protected boolean closed;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSource() {
        return source;
    }

    public int getECPM() {
        return ecpm;
    }

    /**
     * 3 marks an ad won by bidding.
     */
    public int getBidType() {
        return bidType;
    }

    public int getDspId() {
        return dspId;
    }

    public String getPlatformAdId() {
        return platformAdId;
    }

    /**
     * How the ad's creative is drawn: 1 a picture, 2 a video.
     */
    public int renderType() {
        return renderType;
    }

    /**
     * The user closed the ad; it is not shown again.
     */
    public void onAdClosed() {
        closed = true;
    }
}
