package com.zennora.reader.mvp.model.RespBean;

public class ShareInfoBean {
    private int id;
    private String share_platform;
    private int status;

    public int getId() {
        return id;
    }

    public String getShare_platform() {
        return share_platform;
    }

    public int getStatus() {
        return status;
    }
}
