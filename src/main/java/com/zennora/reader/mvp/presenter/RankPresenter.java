package com.zennora.reader.mvp.presenter;

public class RankPresenter {
    private static RankPresenter instance;

    public static synchronized RankPresenter getInstance() {
        if (instance == null) {
            instance = new RankPresenter();
        }
        return instance;
    }
}
