package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import java.util.List;

public class NewDownloadAdStatReportBean {
    private int adConductType;
    private int adFromType;
    private String adId;
    private int adPageType;
    private int adType;
    private boolean btn;
    private int creativeType;
    private List<String> download_finish_urls;
    private List<String> download_start_urls;
    private String dspTotalSize;
    private List<String> install_urls;
    private String qid;
    private int renderType;
    private String sid;
    private int slotId;
    private String source;
    private String uniqid;

    public int getAdConductType() {
        return adConductType;
    }

    public int getAdFromType() {
        return adFromType;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdPageType() {
        return adPageType;
    }

    public int getAdType() {
        return adType;
    }

    public boolean isBtn() {
        return btn;
    }

    public int getCreativeType() {
        return creativeType;
    }

    public String getDspTotalSize() {
        return dspTotalSize;
    }

    public String getQid() {
        return qid;
    }

    public int getRenderType() {
        return renderType;
    }

    public String getSid() {
        return sid;
    }

    public int getSlotId() {
        return slotId;
    }

    public String getSource() {
        return source;
    }

    public String getUniqid() {
        return uniqid;
    }

    public void reportDownloadStart() {
        WFADRespBean.DataBean.AdsBean.reportUrls(download_start_urls);
    }

    public void reportDownloadFinish() {
        WFADRespBean.DataBean.AdsBean.reportUrls(download_finish_urls);
    }

    public void reportInstall() {
        WFADRespBean.DataBean.AdsBean.reportUrls(install_urls);
    }

    public static NewDownloadAdStatReportBean copyAdsCreateBean(WFADRespBean.DataBean.AdsBean ad, boolean isButtonDownload) {
        NewDownloadAdStatReportBean bean = new NewDownloadAdStatReportBean();
        bean.uniqid = ad.getUniqid();
        bean.slotId = ad.getSlot_id();
        bean.adId = ad.getAd_id();
        bean.adPageType = ad.getAdPageType();
        bean.source = ad.getSource();
        bean.btn = isButtonDownload;
        bean.creativeType = ad.getCreative_type();
        bean.renderType = ad.getRender_type();
        bean.qid = ad.getQid();
        bean.sid = ad.getSid();
        bean.adFromType = ad.getAdFromType();
        if (ad.getRpt_urls() != null) {
            bean.download_start_urls = ad.getRpt_urls().getDownload_start_urls();
            bean.download_finish_urls = ad.getRpt_urls().getDownload_finish_urls();
            bean.install_urls = ad.getRpt_urls().getInstall_urls();
        }
        return bean;
    }
}
