package com.zennora.reader.bean;

public class GuidePayReadChapterBean {
    public int day_count;
    public int limit_time;
}
