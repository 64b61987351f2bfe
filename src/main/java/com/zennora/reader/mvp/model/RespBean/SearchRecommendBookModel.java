package com.zennora.reader.mvp.model.RespBean;

public class SearchRecommendBookModel {
    private int id;

    public int getId() {
        return id;
    }
}
