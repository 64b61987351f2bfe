package com.zennora.reader.mvp.presenter;

public class BookSubscribeManager {
    private static BookSubscribeManager instance;

    public static synchronized BookSubscribeManager getInstance() {
        if (instance == null) {
            instance = new BookSubscribeManager();
        }
        return instance;
    }
}
