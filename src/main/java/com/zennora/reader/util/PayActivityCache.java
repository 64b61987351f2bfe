package com.zennora.reader.util;

public class PayActivityCache {
    private static final PayActivityCache INSTANCE = new PayActivityCache();

    public static PayActivityCache getInstance() {
        return INSTANCE;
    }

}
