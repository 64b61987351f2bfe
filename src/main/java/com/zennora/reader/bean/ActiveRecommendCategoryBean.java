package com.zennora.reader.bean;

import java.util.List;

public class ActiveRecommendCategoryBean {
    private List<String> no_favorite_tags;
    private String no_favorite_tips;

    public List<String> getNo_favorite_tags() {
        return no_favorite_tags;
    }

    public String getNo_favorite_tips() {
        return no_favorite_tips;
    }
}
