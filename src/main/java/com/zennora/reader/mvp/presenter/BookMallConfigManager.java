package com.zennora.reader.mvp.presenter;

/**
 * Keeps the book mall config that the device auth hands out.
 */
public class BookMallConfigManager {
    private static BookMallConfigManager instance;
    private Object confData;

    public static synchronized BookMallConfigManager getInstance() {
        if (instance == null) {
            instance = new BookMallConfigManager();
        }
        return instance;
    }

    public void setConfData(Object confData) {
        this.confData = confData;
    }
}
