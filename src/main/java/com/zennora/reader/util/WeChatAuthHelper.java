package com.zennora.reader.util;

public class WeChatAuthHelper {
    private static final WeChatAuthHelper INSTANCE = new WeChatAuthHelper();

    public static WeChatAuthHelper getInstance() {
        return INSTANCE;
    }

}
