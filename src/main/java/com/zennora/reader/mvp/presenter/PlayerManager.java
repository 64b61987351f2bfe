package com.zennora.reader.mvp.presenter;

public class PlayerManager {
    private static PlayerManager instance;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }
}
