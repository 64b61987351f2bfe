package com.zennora.openapi.common;

/**
 * The app's open-platform identity: its app id, the md5 sign key, the AES key and IV, and the risk
 * config server's URL. The app sets them at start from its settings.
 */
public final class WKCommon {

    private static final WKCommon INSTANCE = new WKCommon();

    private volatile String appId;
    private volatile String md5Key;
    private volatile String aesKey;
    private volatile String aesIv;
    private volatile String configUrl;

    private WKCommon() {
    }

    public static WKCommon getInstance() {
        return INSTANCE;
    }

    public void init(String appId, String md5Key, String aesKey, String aesIv, String configUrl) {
        this.appId = appId;
        this.md5Key = md5Key;
        this.aesKey = aesKey;
        this.aesIv = aesIv;
        this.configUrl = configUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getMd5Key() {
        return md5Key;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getAesIv() {
        return aesIv;
    }

    public String getConfigUrl() {
        return configUrl;
    }
}
