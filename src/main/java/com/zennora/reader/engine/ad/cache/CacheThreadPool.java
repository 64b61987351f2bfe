package com.zennora.reader.engine.ad.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread the banner's filled ads are cached on, one after the other.
 */
class CacheThreadPool {

    private static final CacheThreadPool instance = new CacheThreadPool();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    static CacheThreadPool getInstance() {
        return instance;
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
