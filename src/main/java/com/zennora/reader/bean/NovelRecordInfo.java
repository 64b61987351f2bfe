package com.zennora.reader.bean;

import java.io.Serializable;

public class NovelRecordInfo implements Serializable {
    private String cover;
    private int id;
    private String name;

    public NovelRecordInfo(int id, String name, String cover) {
        this.id = id;
        this.name = name;
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
