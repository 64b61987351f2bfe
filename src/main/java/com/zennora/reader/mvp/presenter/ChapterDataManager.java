package com.zennora.reader.mvp.presenter;

public class ChapterDataManager {
    private static ChapterDataManager instance;

    public static synchronized ChapterDataManager getInstance() {
        if (instance == null) {
            instance = new ChapterDataManager();
        }
        return instance;
    }
}
