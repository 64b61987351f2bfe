/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), which is not served here: the texts and image addresses of a
 * loaded native ad.
 */
package com.tradplus.ads.mgr.nativead;

public class TPNativeAdView {
    private String appName;
    private String versionName;
    private String iconImageUrl;
    private String mainImageUrl;

    public TPNativeAdView(String appName, String versionName, String iconImageUrl, String mainImageUrl) {
        this.appName = appName;
        this.versionName = versionName;
        this.iconImageUrl = iconImageUrl;
        this.mainImageUrl = mainImageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }
}
