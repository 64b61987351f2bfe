package com.zennora.reader.util;

public class AdSettingHolder {
    private static final AdSettingHolder INSTANCE = new AdSettingHolder();

    public static AdSettingHolder getInstance() {
        return INSTANCE;
    }

}
