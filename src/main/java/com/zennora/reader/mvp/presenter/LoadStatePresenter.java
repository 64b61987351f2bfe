package com.zennora.reader.mvp.presenter;

public class LoadStatePresenter {
    private static LoadStatePresenter instance;

    public static synchronized LoadStatePresenter getInstance() {
        if (instance == null) {
            instance = new LoadStatePresenter();
        }
        return instance;
    }
}
