package com.zennora.reader.mvp.model.ReqBean;

public class AuthReqBean {
    private String info;
    private String platform;
    private String version;
    private int versionCode;

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
