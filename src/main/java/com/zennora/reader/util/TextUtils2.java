package com.zennora.reader.util;

public class TextUtils2 {
    private static final TextUtils2 INSTANCE = new TextUtils2();

    public static TextUtils2 getInstance() {
        return INSTANCE;
    }

}
