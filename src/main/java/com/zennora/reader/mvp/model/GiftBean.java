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

    public GiftBean(JSONObject json) {
        this.id = json.optInt("id");
        this.price = json.optInt("price");
        this.icon = json.optString("icon");
        this.large_icon = json.optString("large_icon");
        this.text = json.optString("text");
    }

    public String getIcon() {
        return icon;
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

    public String getText() {
        return text;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("price", price);
            json.put("icon", icon);
            json.put("large_icon", large_icon);
            json.put("text", text);
        } catch (org.json.JSONException e) {
            // put only fails on non-finite numbers
        }
        return json;
    }
}
