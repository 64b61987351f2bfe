package com.zennora.reader.mvp.model;

import java.io.Serializable;

public class CategoryBean implements Serializable {
    private int channel_id;
    private String cover;
    private int id;
    private boolean isTitle;
    private int is_audio;
    private int is_hot;
    private String label_id;
    private int level;
    private String name;
    private int parent_id;
    private String rank_id;
    private int type;

    public int getChannel_id() {
        return channel_id;
    }

    public String getCover() {
        return cover;
    }

    public int getId() {
        return id;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public int getIs_audio() {
        return is_audio;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public String getLabel_id() {
        return label_id;
    }

    public void setLabel_id(String label_id) {
        this.label_id = label_id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getRank_id() {
        return rank_id;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public int getType() {
        return type;
    }
}
