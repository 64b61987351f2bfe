package com.zennora.reader.mvp.presenter;

public class VideoAdPresenter {
    private static VideoAdPresenter instance;

    public static synchronized VideoAdPresenter getInstance() {
        if (instance == null) {
            instance = new VideoAdPresenter();
        }
        return instance;
    }
}
