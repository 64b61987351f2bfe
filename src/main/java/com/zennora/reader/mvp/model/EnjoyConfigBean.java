package com.zennora.reader.mvp.model;

public class EnjoyConfigBean {
    public String card_url;
    public int has_mark;
    public String mark_title;
}
