package com.zennora.reader.mvp.model.RespBean;

public class QuitRecommendRespBean extends BaseRespBean<QuitRecommendRespBean.DataBean> {
    public static class DataBean {
        private String list;
        private String title;

        public String getTitle() {
            return title;
        }

        public String getList() {
            return list;
        }
    }
}
