package com.zennora.reader.mvp.model;

public class DanmakuBean {
    private String avatar;
    private int is_batch;
    private int is_vip;
    private String nick_name;
    private int num;
    private String prop_icon;
    private boolean self;
    private String text;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIs_batch(int is_batch) {
        this.is_batch = is_batch;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setProp_icon(String prop_icon) {
        this.prop_icon = prop_icon;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
