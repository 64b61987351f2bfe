package com.zennora.reader.mvp.model.RespBean;

public class TagBean {
    private String action_url;
    private int has_hot_icon;
    private int id;
    private String tag_color;
    private String tag_name;
    private int type;

    public String getAction_url() {
        return action_url;
    }

    public void setAction_url(String action_url) {
        this.action_url = action_url;
    }

    public int getId() {
        return id;
    }

    public String getTag_color() {
        return tag_color;
    }

    public void setTag_color(String tag_color) {
        this.tag_color = tag_color;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public int getType() {
        return type;
    }

    public boolean hasHotIcon() {
        return has_hot_icon == 1;
    }
}
