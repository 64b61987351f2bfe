package com.zennora.reader.mvp.presenter;

public class ContentLoadTracker {
    private static ContentLoadTracker instance;

    public static synchronized ContentLoadTracker getInstance() {
        if (instance == null) {
            instance = new ContentLoadTracker();
        }
        return instance;
    }
}
