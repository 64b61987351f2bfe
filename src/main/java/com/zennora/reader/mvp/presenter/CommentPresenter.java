package com.zennora.reader.mvp.presenter;

public class CommentPresenter {
    private static CommentPresenter instance;

    public static synchronized CommentPresenter getInstance() {
        if (instance == null) {
            instance = new CommentPresenter();
        }
        return instance;
    }
}
