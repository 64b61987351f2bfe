package com.zennora.reader.mvp.model;

public class GiftV2Bean {
    public int count;
    public long count_down;
    public long end_time;
    public String icon;
    public int id;
    public int is_batch;
    public int is_double_hit;
    public String large_icon;
    public int pkg_id;
    public int price;
    public String text;
}
