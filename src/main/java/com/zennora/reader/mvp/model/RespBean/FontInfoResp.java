package com.zennora.reader.mvp.model.RespBean;

public class FontInfoResp extends BaseRespBean<Object> {
    private int auto_status;
    private String cover;
    private int has_buy;
    private int id;
    private String name;
    private int size;
    private String url;
    private int vip;

    public int getAuto_status() {
        return auto_status;
    }

    public String getCover() {
        return cover;
    }

    public int getHas_buy() {
        return has_buy;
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

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public int getVip() {
        return vip;
    }
}
