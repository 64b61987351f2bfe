package com.zennora.openapi.common;

/**
 * The app's open-platform identity: its app id, the md5 sign key, the AES key and IV, and the risk
 * config server's URL. The app sets them at start from its settings. The config URL is a setting as well:
 * setConfigUrl(), else the system property CONFIG_URL_PROPERTY, else the one the app set.
 */
public final class WKCommon {

    public static final String CONFIG_URL_PROPERTY = "zennora.risk.config_url";

    private static final WKCommon INSTANCE = new WKCommon();

    private static volatile String configUrlSetting;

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

    public static void setConfigUrl(String url) {
        configUrlSetting = url;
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
        String url = configUrlSetting;
        if (url == null || url.isEmpty()) {
            url = System.getProperty(CONFIG_URL_PROPERTY, configUrl);
        }
        return url;
    }
}
