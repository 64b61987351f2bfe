package com.zennora.reader.mvp.model.RespBean;

public class SyncSettingConfRespBean extends BaseRespBean<SyncSettingConfRespBean.DataBean> {
    public static class DataBean {
        private String info;
        private int show_tips;

        public String getInfo() {
            return info;
        }

        public int getShow_tips() {
            return show_tips;
        }
    }
}
