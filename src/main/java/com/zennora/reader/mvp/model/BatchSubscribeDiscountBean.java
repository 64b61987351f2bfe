package com.zennora.reader.mvp.model;

import org.json.JSONObject;

public class BatchSubscribeDiscountBean {
    public int discount;
    public int max_count;
    public int min_count;

    public BatchSubscribeDiscountBean() {
    }

    public BatchSubscribeDiscountBean(JSONObject json) {
        this.discount = json.optInt("discount");
        this.max_count = json.optInt("max_count");
        this.min_count = json.optInt("min_count");
    }
}
