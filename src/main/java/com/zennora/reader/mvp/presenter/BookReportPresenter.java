package com.zennora.reader.mvp.presenter;

public class BookReportPresenter {
    private static BookReportPresenter instance;

    public static synchronized BookReportPresenter getInstance() {
        if (instance == null) {
            instance = new BookReportPresenter();
        }
        return instance;
    }
}
