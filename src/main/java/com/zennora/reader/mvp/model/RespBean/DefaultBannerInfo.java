package com.zennora.reader.mvp.model.RespBean;

public class DefaultBannerInfo {
    private int interval;
    private String msg_cover;
    private String url;

    public int getInterval() {
        return interval;
    }

    public String getMsg_cover() {
        return msg_cover;
    }

    public String getUrl() {
        return url;
    }
}
