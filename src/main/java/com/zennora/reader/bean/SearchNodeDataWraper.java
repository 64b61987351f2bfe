package com.zennora.reader.bean;

import com.zennora.reader.mvp.model.RespBean.SearchRecommendBookModel;

public class SearchNodeDataWraper {
    private SearchRecommendBookModel data;
    private int itemViewType;

    public SearchNodeDataWraper() {
    }

    public SearchNodeDataWraper(SearchRecommendBookModel data) {
        this.data = data;
    }

    public SearchRecommendBookModel getData() {
        return data;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }
}
