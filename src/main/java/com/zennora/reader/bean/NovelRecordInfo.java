package com.zennora.reader.bean;

public class NovelRecordInfo {
    private int id;

    public NovelRecordInfo() {
    }

    public NovelRecordInfo(int arg0, String arg1, String arg2) {
    }

    public int getId() {
        return id;
    }
}
