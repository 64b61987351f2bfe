package com.zennora.reader.mvp.model;

public class RedpackReceiveHeaderBean {
    public String avatar;
    public String bestluckNum;
    public String name;
    public String point;
    public String receiveNum;
}
