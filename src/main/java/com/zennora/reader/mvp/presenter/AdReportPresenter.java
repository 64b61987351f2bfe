package com.zennora.reader.mvp.presenter;

public class AdReportPresenter {
    private static AdReportPresenter instance;

    public static synchronized AdReportPresenter getInstance() {
        if (instance == null) {
            instance = new AdReportPresenter();
        }
        return instance;
    }
}
