package com.zennora.reader.bean;

public class ChapterPayAdConfigBean {
    public int slot_id;
}
