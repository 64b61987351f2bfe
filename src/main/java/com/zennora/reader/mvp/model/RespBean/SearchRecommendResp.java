package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class SearchRecommendResp extends BaseRespBean<SearchRecommendResp.DataBean> {
    public static class DataBean {
        private List<SearchRecommendBookModel> items;

        public List<SearchRecommendBookModel> getItems() {
            return items;
        }
    }
}
