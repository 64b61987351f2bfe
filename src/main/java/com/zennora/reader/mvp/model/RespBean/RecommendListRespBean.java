package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookIndexModel;

public class RecommendListRespBean extends BaseRespBean<RecommendListRespBean.DataBean> {
    public static class DataBean {
        private BookIndexModel items;

        public BookIndexModel getItems() {
            return items;
        }
    }
}
