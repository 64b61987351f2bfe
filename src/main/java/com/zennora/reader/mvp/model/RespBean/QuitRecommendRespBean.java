package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class QuitRecommendRespBean extends BaseRespBean<QuitRecommendRespBean.DataBean> {
    public static class DataBean {
        private List<QuitBookInfoBean> list;
        private String title;

        public List<QuitBookInfoBean> getList() {
            return list;
        }

        public String getTitle() {
            return title;
        }
    }
}
