package com.zennora.reader.bean;

public class SearchHeadBean extends SearchIndexObject {
    public boolean hasDiv;
    public String tips;
    public String title;
}
