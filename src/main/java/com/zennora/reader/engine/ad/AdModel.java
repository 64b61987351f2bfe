package com.zennora.reader.engine.ad;

import com.bx.xmsdk.bean.MaterialBean;
import com.tradplus.ads.mgr.nativead.TPNativeAdView;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.engine.ad.tradplus.AdRequestInfo;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import java.util.List;

public class AdModel {
    private AdDataBean adData;
    private int adType;
    private String appIconLocalPath;
    private WFADRespBean.DataBean.AdsBean.AdAppInfoBean appInfo;
    private long createTime;
    private int dspId;
    private int ecpm;
    private FeedAdDataBean feedAdData;
    private List<String> imagePaths;
    private String loadedAd;
    private String logoPath;
    private MaterialBean material;
    private WXAdvNativeAd nativeAd;
    private NativeAdDataBean nativeAdData;
    private String qid;
    private String sid;
    private int slotId;
    private TPNativeAdView tpNativeAdView;
    private AdRequestInfo tradPlusAd;

    public AdDataBean getAdData() {
        return adData;
    }

    public int getAdType() {
        return adType;
    }

    public String getAppIconLocalPath() {
        return appIconLocalPath;
    }

    public void setAppInfo(WFADRespBean.DataBean.AdsBean.AdAppInfoBean appInfo) {
        this.appInfo = appInfo;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDspId(int dspId) {
        this.dspId = dspId;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public FeedAdDataBean getFeedAdData() {
        return feedAdData;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public String getLoadedAd() {
        return loadedAd;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public MaterialBean getMaterial() {
        return material;
    }

    public void setMaterial(MaterialBean material) {
        this.material = material;
    }

    public WXAdvNativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(WXAdvNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAdDataBean getNativeAdData() {
        return nativeAdData;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setTpNativeAdView(TPNativeAdView tpNativeAdView) {
        this.tpNativeAdView = tpNativeAdView;
    }

    public AdRequestInfo getTradPlusAd() {
        return tradPlusAd;
    }

    public void setTradPlusAd(AdRequestInfo tradPlusAd) {
        this.tradPlusAd = tradPlusAd;
    }

    public static class AdDataBean {
        public String adTitle;
        public SourceInfoBean sourceInfo;

        public static class SourceInfoBean {
            public String adSourceName;
        }
    }

    public static class FeedAdDataBean {
        private String buttonText;
        private String desc;
        private String source;
        private String title;

        public String getButtonText() {
            return buttonText;
        }

        public String getDesc() {
            return desc;
        }

        public String getSource() {
            return source;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class NativeAdDataBean {
        private String callToAction;
        private String subTitle;
        private String title;

        public String getCallToAction() {
            return callToAction;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }
    }
}
