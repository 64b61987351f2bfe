package com.zennora.reader.bean;

public class ReadRecentV2ConfigBean {
    public String url;
}
