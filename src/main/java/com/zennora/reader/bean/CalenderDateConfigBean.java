package com.zennora.reader.bean;

public class CalenderDateConfigBean {
    public String description;
    public int start_time;
    public String title;
}
