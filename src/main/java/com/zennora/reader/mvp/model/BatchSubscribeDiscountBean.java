package com.zennora.reader.mvp.model;

import org.json.JSONObject;

public class BatchSubscribeDiscountBean {
    public int discount;
    public int max_count;
    public int min_count;

    public BatchSubscribeDiscountBean() {
    }

    public BatchSubscribeDiscountBean(JSONObject arg0) {
    }
}
