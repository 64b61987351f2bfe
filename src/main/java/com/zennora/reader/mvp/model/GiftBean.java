package com.zennora.reader.mvp.model;

import org.json.JSONObject;

public class GiftBean {
    private String icon;
    private int id;
    private String large_icon;
    private int price;
    private String text;

    public GiftBean() {
    }

    public GiftBean(JSONObject arg0) {
    }

    public int getId() {
        return id;
    }

    public String getLarge_icon() {
        return large_icon;
    }

    public int getPrice() {
        return price;
    }

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public String toJson() {
        // TODO
        return null;
    }
}
