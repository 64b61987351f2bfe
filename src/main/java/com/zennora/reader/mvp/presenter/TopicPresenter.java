package com.zennora.reader.mvp.presenter;

public class TopicPresenter {
    private static TopicPresenter instance;

    public static synchronized TopicPresenter getInstance() {
        if (instance == null) {
            instance = new TopicPresenter();
        }
        return instance;
    }
}
