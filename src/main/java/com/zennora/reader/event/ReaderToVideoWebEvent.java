package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Sticky: hands the ad whose video page is being opened to that page.
 */
public class ReaderToVideoWebEvent {
    private WFADRespBean.DataBean.AdsBean adsBean;

    public ReaderToVideoWebEvent(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }
}
