package com.zennora.reader.mvp.presenter;

/**
 * Remembers the reader page captures saved to files.
 */
public class ScreenshotSaver {
    private static ScreenshotSaver instance;
    private volatile String lastPath;

    public static synchronized ScreenshotSaver getInstance() {
        if (instance == null) {
            instance = new ScreenshotSaver();
        }
        return instance;
    }

    public void onScreenshotSaved(String path) {
        this.lastPath = path;
    }
}
