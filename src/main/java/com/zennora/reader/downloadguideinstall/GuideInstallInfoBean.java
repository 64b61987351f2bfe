package com.zennora.reader.downloadguideinstall;

public class GuideInstallInfoBean {
    private String adId;
    private String apkPath;
    private String appName;
    private long downlaodId;
    private String packageName;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getDownlaodId() {
        return downlaodId;
    }

    public void setDownlaodId(long downlaodId) {
        this.downlaodId = downlaodId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
