package com.zennora.reader.util;

public class UserInfoCache {
    private static final UserInfoCache INSTANCE = new UserInfoCache();

    public static UserInfoCache getInstance() {
        return INSTANCE;
    }

}
