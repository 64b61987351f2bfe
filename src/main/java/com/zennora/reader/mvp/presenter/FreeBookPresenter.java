package com.zennora.reader.mvp.presenter;

public class FreeBookPresenter {
    private static FreeBookPresenter instance;

    public static synchronized FreeBookPresenter getInstance() {
        if (instance == null) {
            instance = new FreeBookPresenter();
        }
        return instance;
    }
}
