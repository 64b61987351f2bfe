package com.zennora.reader.mvp.presenter;

public class BookBannerPresenter {
    private static BookBannerPresenter instance;

    public static synchronized BookBannerPresenter getInstance() {
        if (instance == null) {
            instance = new BookBannerPresenter();
        }
        return instance;
    }
}
