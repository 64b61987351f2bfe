package com.zennora.reader.mvp.model;

public class VipInfoBean {
    private int is_vip;
    private int supplement_sign_count;
    private long vip_endtime;

    public int getIs_vip() {
        return is_vip;
    }

    public int getSupplement_sign_count() {
        return supplement_sign_count;
    }

    public long getVip_endtime() {
        return vip_endtime;
    }
}
