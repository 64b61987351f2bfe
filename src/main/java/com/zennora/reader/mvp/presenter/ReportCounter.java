package com.zennora.reader.mvp.presenter;

public class ReportCounter {
    private static ReportCounter instance;

    public static synchronized ReportCounter getInstance() {
        if (instance == null) {
            instance = new ReportCounter();
        }
        return instance;
    }
}
