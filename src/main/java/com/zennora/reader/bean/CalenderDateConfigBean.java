package com.zennora.reader.bean;

public class CalenderDateConfigBean {
    public String description;
    public long start_time;
    public String title;
}
