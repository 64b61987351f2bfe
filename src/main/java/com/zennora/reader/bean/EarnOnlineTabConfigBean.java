package com.zennora.reader.bean;

public class EarnOnlineTabConfigBean {
    public int style;
}
