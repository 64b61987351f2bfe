package com.zennora.reader.mvp.model.RespBean;

public class QuitBookInfoBean {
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

    public String getName() {
        return name;
    }
}
