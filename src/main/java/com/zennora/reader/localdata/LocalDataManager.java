package com.zennora.reader.localdata;

public class LocalDataManager {
    private static final LocalDataManager INSTANCE = new LocalDataManager();

    public static LocalDataManager getInstance() {
        return INSTANCE;
    }

}
