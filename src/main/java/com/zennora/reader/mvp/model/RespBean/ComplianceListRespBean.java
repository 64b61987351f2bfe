package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class ComplianceListRespBean extends BaseRespBean<List<ComplianceListRespBean.DataBean>> {
    public static class DataBean {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
