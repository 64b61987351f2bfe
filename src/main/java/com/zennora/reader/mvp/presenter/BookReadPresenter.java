package com.zennora.reader.mvp.presenter;

/**
 * The local reader's presenter; it hands its results to the reader through a callback, which
 * the reader drops when it closes.
 */
public class BookReadPresenter {

    public interface Callback {
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
