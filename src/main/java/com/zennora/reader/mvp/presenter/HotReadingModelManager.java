package com.zennora.reader.mvp.presenter;

public class HotReadingModelManager {
    private static HotReadingModelManager instance;

    public static synchronized HotReadingModelManager getInstance() {
        if (instance == null) {
            instance = new HotReadingModelManager();
        }
        return instance;
    }
}
