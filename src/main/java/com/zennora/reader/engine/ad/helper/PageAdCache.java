package com.zennora.reader.engine.ad.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ad data kept for a bought chapter until its page layout takes it.
 */
public class PageAdCache {

    private static final PageAdCache instance = new PageAdCache();

    private final Map<String, Object> adData = new ConcurrentHashMap<>();

    public static PageAdCache getInstance() {
        return instance;
    }

    public Object getAdData(int bookId, int chapterId) {
        return adData.get(bookId + "_" + chapterId);
    }

    public void clearAdData(int bookId, int chapterId) {
        adData.remove(bookId + "_" + chapterId);
    }
}
