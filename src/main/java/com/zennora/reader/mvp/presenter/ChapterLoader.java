package com.zennora.reader.mvp.presenter;

public class ChapterLoader {
    private static ChapterLoader instance;

    public static synchronized ChapterLoader getInstance() {
        if (instance == null) {
            instance = new ChapterLoader();
        }
        return instance;
    }
}
