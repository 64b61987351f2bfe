package com.zennora.reader.mvp.presenter;

public class ShowStatManager {
    private static ShowStatManager instance;

    public static synchronized ShowStatManager getInstance() {
        if (instance == null) {
            instance = new ShowStatManager();
        }
        return instance;
    }
}
