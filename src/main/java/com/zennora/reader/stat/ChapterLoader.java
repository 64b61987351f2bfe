package com.zennora.reader.stat;

public class ChapterLoader {
    private static final ChapterLoader INSTANCE = new ChapterLoader();

    public static ChapterLoader getInstance() {
        return INSTANCE;
    }

}
