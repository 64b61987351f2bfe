package com.zennora.reader.bean;

public class RewardVideoAdCloseBean {
    private int has_close_btn;
    private int laster_close_ms;

    public int getHas_close_btn() {
        return has_close_btn;
    }

    public int getLaster_close_ms() {
        return laster_close_ms;
    }
}
