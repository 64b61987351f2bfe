package com.zennora.reader.mvp.presenter;

public class BookStoreDataManager {
    private static BookStoreDataManager instance;

    public static synchronized BookStoreDataManager getInstance() {
        if (instance == null) {
            instance = new BookStoreDataManager();
        }
        return instance;
    }
}
