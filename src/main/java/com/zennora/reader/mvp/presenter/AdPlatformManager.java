package com.zennora.reader.mvp.presenter;

public class AdPlatformManager {
    private static AdPlatformManager instance;

    public static synchronized AdPlatformManager getInstance() {
        if (instance == null) {
            instance = new AdPlatformManager();
        }
        return instance;
    }
}
