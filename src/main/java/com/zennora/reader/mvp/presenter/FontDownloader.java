package com.zennora.reader.mvp.presenter;

public class FontDownloader {
    private static FontDownloader instance;

    public static synchronized FontDownloader getInstance() {
        if (instance == null) {
            instance = new FontDownloader();
        }
        return instance;
    }
}
