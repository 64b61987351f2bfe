package com.zennora.reader.mvp.model.RespBean;

import java.io.Serializable;

public class TagModel implements Serializable {
    private String action;
    private String bg_color;
    private int id;
    private int is_goods;
    private String name;
    private String rank_bg_color;
    private String text_color;

    public String getAction() {
        return action;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_goods() {
        return is_goods;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRank_bg_color() {
        return rank_bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }
}
