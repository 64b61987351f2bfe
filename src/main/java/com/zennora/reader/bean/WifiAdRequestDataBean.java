package com.zennora.reader.bean;

public class WifiAdRequestDataBean {
    public static class Story {
    }
}
