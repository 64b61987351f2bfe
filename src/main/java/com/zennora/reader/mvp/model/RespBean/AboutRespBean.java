package com.zennora.reader.mvp.model.RespBean;

public class AboutRespBean extends BaseRespBean<AboutRespBean.DataBean> {
    public static class DataBean {
        private String business_id;
        private String service_tel;
        private String service_url;
        private String website;

        public String getBusiness_id() {
            return business_id;
        }

        public String getService_tel() {
            return service_tel;
        }

        public String getService_url() {
            return service_url;
        }

        public String getWebsite() {
            return website;
        }
    }
}
