package com.zennora.reader.mvp.presenter;

public class ChapterRecConfig {
    private static ChapterRecConfig instance;

    public static synchronized ChapterRecConfig getInstance() {
        if (instance == null) {
            instance = new ChapterRecConfig();
        }
        return instance;
    }
}
