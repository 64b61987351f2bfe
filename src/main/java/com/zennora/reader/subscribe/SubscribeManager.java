package com.zennora.reader.subscribe;

public class SubscribeManager {
    private static SubscribeManager instance;

    public static synchronized SubscribeManager getInstance() {
        if (instance == null) {
            instance = new SubscribeManager();
        }
        return instance;
    }
}
