package com.zennora.reader.mvp.presenter;

public class AdLoaderPresenter {
    private static AdLoaderPresenter instance;

    public static synchronized AdLoaderPresenter getInstance() {
        if (instance == null) {
            instance = new AdLoaderPresenter();
        }
        return instance;
    }
}
