package com.zennora.reader.mvp.presenter;

public class ScreenshotSaver {
    private static ScreenshotSaver instance;

    public static synchronized ScreenshotSaver getInstance() {
        if (instance == null) {
            instance = new ScreenshotSaver();
        }
        return instance;
    }
}
