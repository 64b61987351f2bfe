package com.zennora.reader.wxfeedad;

public class WxFeedAdManager {
    private static WxFeedAdManager instance;

    public static synchronized WxFeedAdManager getInstance() {
        if (instance == null) {
            instance = new WxFeedAdManager();
        }
        return instance;
    }
}
