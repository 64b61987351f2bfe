package com.zennora.reader.util;

public class ReadStatusUtil {
    private static final ReadStatusUtil INSTANCE = new ReadStatusUtil();

    public static ReadStatusUtil getInstance() {
        return INSTANCE;
    }

}
