package com.zennora.reader.mvp.presenter;

public class RecConfManager {
    private static RecConfManager instance;

    public static synchronized RecConfManager getInstance() {
        if (instance == null) {
            instance = new RecConfManager();
        }
        return instance;
    }
}
