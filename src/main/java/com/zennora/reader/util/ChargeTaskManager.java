package com.zennora.reader.util;

public class ChargeTaskManager {
    private static final ChargeTaskManager INSTANCE = new ChargeTaskManager();

    public static ChargeTaskManager getInstance() {
        return INSTANCE;
    }

}
