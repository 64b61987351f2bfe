package com.zennora.reader.util;

public class ChapterIdCache {
    private static final ChapterIdCache INSTANCE = new ChapterIdCache();

    public static ChapterIdCache getInstance() {
        return INSTANCE;
    }

}
