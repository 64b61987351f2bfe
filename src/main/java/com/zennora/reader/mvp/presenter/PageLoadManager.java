package com.zennora.reader.mvp.presenter;

public class PageLoadManager {
    private static PageLoadManager instance;

    public static synchronized PageLoadManager getInstance() {
        if (instance == null) {
            instance = new PageLoadManager();
        }
        return instance;
    }
}
