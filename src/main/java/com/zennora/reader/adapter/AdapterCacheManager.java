package com.zennora.reader.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the download screen's adapters keep between binds (chapter prices and the like), dropped
 * when the screen starts over.
 */
public class AdapterCacheManager {

    private static final AdapterCacheManager INSTANCE = new AdapterCacheManager();
    private final Map<String, Object> cache = new HashMap<>();

    public static AdapterCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        cache.clear();
    }
}
