package com.zennora.reader.bean;

public class TopicInfoModel {
    private String cover;
    private String description;
    private int id;
    private String name;

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
