package com.zennora.reader.mvp.presenter;

public class ChapterCatalogPresenter {
    private static ChapterCatalogPresenter instance;

    public static synchronized ChapterCatalogPresenter getInstance() {
        if (instance == null) {
            instance = new ChapterCatalogPresenter();
        }
        return instance;
    }
}
