package com.zennora.reader.mvp.report;

public class ReportManager {
    private static ReportManager instance;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }
}
