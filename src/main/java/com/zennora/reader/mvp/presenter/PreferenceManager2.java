package com.zennora.reader.mvp.presenter;

public class PreferenceManager2 {
    private static PreferenceManager2 instance;

    public static synchronized PreferenceManager2 getInstance() {
        if (instance == null) {
            instance = new PreferenceManager2();
        }
        return instance;
    }
}
