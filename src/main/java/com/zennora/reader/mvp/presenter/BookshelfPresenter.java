package com.zennora.reader.mvp.presenter;

public class BookshelfPresenter {
    private static BookshelfPresenter instance;

    public static synchronized BookshelfPresenter getInstance() {
        if (instance == null) {
            instance = new BookshelfPresenter();
        }
        return instance;
    }
}
