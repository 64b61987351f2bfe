package com.zennora.reader.mvp.model;

public class CouponBean {
    public int amount;
    public long begin_time;
    public int condition;
    public String desc;
    public long end_time;
    public int field;
    public String id;
    public String link_url;
    public int min_limit;
    public String name;
    public int scene;
    public int status;
    public String title;
    public int type;
    public int use_type;
    public String voucher_id;
}
