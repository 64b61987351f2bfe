package com.zennora.reader.mvp.presenter;

public class BatchBuyManager {
    private static BatchBuyManager instance;

    public static synchronized BatchBuyManager getInstance() {
        if (instance == null) {
            instance = new BatchBuyManager();
        }
        return instance;
    }
}
