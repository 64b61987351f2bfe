package com.zennora.reader.mvp.presenter;

public class ShelfStateManager {
    private static ShelfStateManager instance;

    public static synchronized ShelfStateManager getInstance() {
        if (instance == null) {
            instance = new ShelfStateManager();
        }
        return instance;
    }
}
