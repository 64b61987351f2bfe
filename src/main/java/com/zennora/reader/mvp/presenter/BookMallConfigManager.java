package com.zennora.reader.mvp.presenter;

public class BookMallConfigManager {
    private static BookMallConfigManager instance;

    public static synchronized BookMallConfigManager getInstance() {
        if (instance == null) {
            instance = new BookMallConfigManager();
        }
        return instance;
    }
}
