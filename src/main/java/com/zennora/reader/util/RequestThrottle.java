package com.zennora.reader.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a request from running twice at once, and from starting again within a second of the
 * last start. A caller that got through calls release(key) when done.
 */
public class RequestThrottle {

    private static final long MIN_INTERVAL = 1000;

    private static final Map<String, Long> RUNNING = new HashMap<>();
    private static final Map<String, Long> LAST_START = new HashMap<>();

    /**
     * True while the request runs; otherwise it is marked running and false comes back.
     */
    public static synchronized boolean isBusy(String key) {
        if (RUNNING.containsKey(key)) {
            return true;
        }
        long now = SystemClock.elapsedRealtime();
        RUNNING.put(key, now);
        LAST_START.put(key, now);
        return false;
    }

    /**
     * Like isBusy, and also true within a second of the last start.
     */
    public static synchronized boolean isTooFrequent(String key) {
        Long last = LAST_START.get(key);
        if (last != null && SystemClock.elapsedRealtime() - last < MIN_INTERVAL) {
            return true;
        }
        return isBusy(key);
    }

    public static synchronized void release(String key) {
        RUNNING.remove(key);
    }
}
