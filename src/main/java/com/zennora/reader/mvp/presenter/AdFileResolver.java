package com.zennora.reader.mvp.presenter;

public class AdFileResolver {
    private static AdFileResolver instance;

    public static synchronized AdFileResolver getInstance() {
        if (instance == null) {
            instance = new AdFileResolver();
        }
        return instance;
    }
}
