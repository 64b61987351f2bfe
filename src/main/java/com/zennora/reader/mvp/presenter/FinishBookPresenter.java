package com.zennora.reader.mvp.presenter;

public class FinishBookPresenter {
    private static FinishBookPresenter instance;

    public static synchronized FinishBookPresenter getInstance() {
        if (instance == null) {
            instance = new FinishBookPresenter();
        }
        return instance;
    }
}
