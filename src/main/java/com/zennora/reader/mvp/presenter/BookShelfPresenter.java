package com.zennora.reader.mvp.presenter;

public class BookShelfPresenter {
    private static BookShelfPresenter instance;

    public static synchronized BookShelfPresenter getInstance() {
        if (instance == null) {
            instance = new BookShelfPresenter();
        }
        return instance;
    }
}
