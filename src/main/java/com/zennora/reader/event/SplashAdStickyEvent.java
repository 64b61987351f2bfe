package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Sticky: hands a splash ad on to the screen that the tag names.
 */
public class SplashAdStickyEvent {
    private String tag;
    private WFADRespBean.DataBean.AdsBean adsBean;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }

    public void setAdsBean(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }
}
