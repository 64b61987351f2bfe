package com.zennora.reader.mvp.presenter;

public class ChapterListPresenter {
    private static ChapterListPresenter instance;

    public static synchronized ChapterListPresenter getInstance() {
        if (instance == null) {
            instance = new ChapterListPresenter();
        }
        return instance;
    }
}
