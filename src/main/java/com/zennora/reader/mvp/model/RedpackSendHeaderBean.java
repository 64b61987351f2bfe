package com.zennora.reader.mvp.model;

public class RedpackSendHeaderBean {
    public String avatar;
    public String name;
    public String point;
    public String totalSendNum;
}
