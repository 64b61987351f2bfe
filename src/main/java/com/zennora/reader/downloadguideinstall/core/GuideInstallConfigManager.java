package com.zennora.reader.downloadguideinstall.core;

public class GuideInstallConfigManager {
    private static GuideInstallConfigManager instance;

    public static synchronized GuideInstallConfigManager getInstance() {
        if (instance == null) {
            instance = new GuideInstallConfigManager();
        }
        return instance;
    }
}
