package com.zennora.reader.mvp.presenter;

public class SyncToastManager {
    private static SyncToastManager instance;

    public static synchronized SyncToastManager getInstance() {
        if (instance == null) {
            instance = new SyncToastManager();
        }
        return instance;
    }
}
