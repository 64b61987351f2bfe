package com.zennora.reader.mvp.presenter;

public class RedPacketController {
    private static RedPacketController instance;

    public static synchronized RedPacketController getInstance() {
        if (instance == null) {
            instance = new RedPacketController();
        }
        return instance;
    }
}
