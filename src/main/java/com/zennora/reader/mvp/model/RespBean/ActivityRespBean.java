package com.zennora.reader.mvp.model.RespBean;

public class ActivityRespBean extends BaseRespBean<ActivityRespBean.DataBean> {
    public static class DataBean {
        private String ac_id;
        private double amount;
        private String description;
        private String estr;
        private String item_code;
        private String link_url;
        private String pay_params;
        private String title;

        public String getAc_id() {
            return ac_id;
        }

        public double getAmount() {
            return amount;
        }

        public String getDescription() {
            return description;
        }

        public String getEstr() {
            return estr;
        }

        public String getItem_code() {
            return item_code;
        }

        public String getLink_url() {
            return link_url;
        }

        public String getPay_params() {
            return pay_params;
        }

        public String getTitle() {
            return title;
        }
    }
}
