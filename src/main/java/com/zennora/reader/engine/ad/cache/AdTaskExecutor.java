package com.zennora.reader.engine.ad.cache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread the page ads are fetched and cached on; a task still waiting can be taken back.
 */
class AdTaskExecutor {

    private static final AdTaskExecutor instance = new AdTaskExecutor();

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    static AdTaskExecutor getInstance() {
        return instance;
    }

    void execute(Runnable task) {
        if (task != null) {
            executor.execute(task);
        }
    }

    void remove(Runnable task) {
        if (task != null) {
            executor.remove(task);
        }
    }
}
