package com.zennora.reader.downloadguideinstall.backend;

public class ConfigProvider {
    private static ConfigProvider instance;

    public static synchronized ConfigProvider getInstance() {
        if (instance == null) {
            instance = new ConfigProvider();
        }
        return instance;
    }
}
