package com.zennora.reader.stat;

public class ClickStatManager {
    private static final ClickStatManager INSTANCE = new ClickStatManager();

    public static ClickStatManager getInstance() {
        return INSTANCE;
    }

}
