package com.zennora.reader.mvp.presenter;

public class EstrStatManager {
    private static EstrStatManager instance;

    public static synchronized EstrStatManager getInstance() {
        if (instance == null) {
            instance = new EstrStatManager();
        }
        return instance;
    }
}
