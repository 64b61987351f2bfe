package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

public class NewDownloadAdStatReportBean {
    private int adConductType;
    private int adFromType;
    private String adId;
    private int adPageType;
    private int adType;
    private boolean btn;
    private int creativeType;
    private String dspTotalSize;
    private String qid;
    private int renderType;
    private String sid;
    private int slotId;
    private String source;
    private String uniqid;

    public String getUniqid() {
        return uniqid;
    }

    public int getSlotId() {
        return slotId;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdPageType() {
        return adPageType;
    }

    public String getSource() {
        return source;
    }

    public int getAdConductType() {
        return adConductType;
    }

    public boolean isBtn() {
        return btn;
    }

    public int getCreativeType() {
        return creativeType;
    }

    public int getRenderType() {
        return renderType;
    }

    public String getQid() {
        return qid;
    }

    public String getSid() {
        return sid;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdFromType() {
        return adFromType;
    }

    public String getDspTotalSize() {
        return dspTotalSize;
    }

    public void reportInstall() {
        // TODO
    }

    public void reportDownloadStart() {
        // TODO
    }

    public void reportDownloadFinish() {
        // TODO
    }

    public static NewDownloadAdStatReportBean copyAdsCreateBean(WFADRespBean.DataBean.AdsBean arg0, boolean arg1) {
        // TODO
        return null;
    }
}
