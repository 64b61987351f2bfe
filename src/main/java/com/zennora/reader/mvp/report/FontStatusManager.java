package com.zennora.reader.mvp.report;

public class FontStatusManager {
    private static FontStatusManager instance;

    public static synchronized FontStatusManager getInstance() {
        if (instance == null) {
            instance = new FontStatusManager();
        }
        return instance;
    }
}
