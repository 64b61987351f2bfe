package com.zennora.reader.mvp.model;

public class VipRightItemBean {
    private String description;
    private String icon;
    private String title;
    private int type;

    public VipRightItemBean(int type, String title, String description, String icon) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
