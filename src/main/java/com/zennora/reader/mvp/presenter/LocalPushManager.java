package com.zennora.reader.mvp.presenter;

public class LocalPushManager {
    private static LocalPushManager instance;

    public static synchronized LocalPushManager getInstance() {
        if (instance == null) {
            instance = new LocalPushManager();
        }
        return instance;
    }
}
