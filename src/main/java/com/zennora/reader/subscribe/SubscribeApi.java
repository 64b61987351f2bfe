package com.zennora.reader.subscribe;

public class SubscribeApi {
    private static SubscribeApi instance;

    public static synchronized SubscribeApi getInstance() {
        if (instance == null) {
            instance = new SubscribeApi();
        }
        return instance;
    }
}
