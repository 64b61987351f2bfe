package com.zennora.reader.bean;

import java.util.List;

public class SearchTomatoRecBookBean extends SearchIndexObject {
    public List<SearchRecommendBookBean> list;
    public String title;
}
