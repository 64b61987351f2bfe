package com.zennora.reader.mvp.model;

public class BookHistoryTjBean {
    private String id;

    public String getId() {
        return id;
    }
}
