package com.zennora.reader.mvp.model.RespBean;

public class ReadDurationResp extends BaseRespBean<ReadDurationResp.DataBean> {
    public static class DataBean {
        private String bg_url;
        private String gain_coupon_title;
        private int readTimeChecked;
        private int sign_status;

        public String getBg_url() {
            return bg_url;
        }

        public String getGain_coupon_title() {
            return gain_coupon_title;
        }

        public int getReadTimeChecked() {
            return readTimeChecked;
        }

        public int getSign_status() {
            return sign_status;
        }
    }
}
