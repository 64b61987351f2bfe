package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Asks to load an ad's landing page in advance.
 */
public class PreloadWebViewEvent {
    private String url;
    private WFADRespBean.DataBean.AdsBean adsBean;

    public PreloadWebViewEvent(String url, WFADRespBean.DataBean.AdsBean adsBean) {
        this.url = url;
        this.adsBean = adsBean;
    }

    public String getUrl() {
        return url;
    }

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }
}
