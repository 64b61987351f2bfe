package com.zennora.reader.downloadguideinstall;

public class GuideInstallInfoBean {
    private String adId;
    private String apkPath;
    private String appName;
    private long downlaodId;
    private String packageName;

    public long getDownlaodId() {
        return downlaodId;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAdId() {
        return adId;
    }

    public void setDownlaodId(long downlaodId) {
        this.downlaodId = downlaodId;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
