package com.zennora.reader.mvp.model;

public class BookHistoryTjBean {
    private String cover;
    private String description;
    private String id;
    private String name;

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
