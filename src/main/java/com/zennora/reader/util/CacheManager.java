package com.zennora.reader.util;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }


    public interface NicknameCallback {
    }

    public interface AvatarCallback {
    }
}
