package com.zennora.reader.mvp.presenter;

/**
 * The reader's load state: 0 idle, 1 loading, 2 page shown.
 */
public class LoadStatePresenter {
    private static LoadStatePresenter instance;
    private volatile int loadState;

    public static synchronized LoadStatePresenter getInstance() {
        if (instance == null) {
            instance = new LoadStatePresenter();
        }
        return instance;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }
}
