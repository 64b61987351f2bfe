package com.zennora.reader.mvp.model.RespBean;

public class GDTDownloadRespBean extends BaseRespBean<GDTDownloadRespBean.DataBean> {
    public static final ClickTypeBean ClickType = null;
    private WFADRespBean.DataBean.AdsBean adsBean;
    private boolean clickContent;
    private ClickType clickType;

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }

    public void setAdsBean(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    public boolean isClickContent() {
        return clickContent;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public void setClickType(ClickType clickType) {
        this.clickType = clickType;
    }

    public static class ClickType {
    }

    public static class ClickTypeBean {
        public ClickType CLICK_TYPE_BTN;
        public ClickType CLICK_TYPE_CONTENT;
    }

    public static class DataBean {
        private String dstlink;

        public String getDstlink() {
            return dstlink;
        }
    }
}
