package com.zennora.reader.bean;

public class LimitReadChapterCountBean {
    public int chapter_num;
}
