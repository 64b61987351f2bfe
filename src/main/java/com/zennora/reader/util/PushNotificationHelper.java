package com.zennora.reader.util;

public class PushNotificationHelper {
    private static final PushNotificationHelper INSTANCE = new PushNotificationHelper();

    public static PushNotificationHelper getInstance() {
        return INSTANCE;
    }

}
