package com.zennora.reader.mvp.presenter;

public class RecommendManager {
    private static RecommendManager instance;

    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }
}
