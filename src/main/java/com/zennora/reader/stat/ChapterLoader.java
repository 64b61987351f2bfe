package com.zennora.reader.stat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The in-memory queue of events for the live send. Each event gets an id of its own, which goes
 * to the server as report_id and comes back in the list of the ones it took. Events keep their
 * order of arrival.
 */
public class ChapterLoader {
    private static final ChapterLoader INSTANCE = new ChapterLoader();

    private final Map<String, StatCacheItem> items = new LinkedHashMap<>();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    public static ChapterLoader getInstance() {
        return INSTANCE;
    }

    public synchronized String saveStat(String data) {
        String id = "live_" + nextId.incrementAndGet();
        items.put(id, new StatCacheItem(data));
        return id;
    }

    /**
     * The queued events by id, but for the ones of a send in flight (the app asks with
     * includeSending false). The map is a copy.
     */
    public synchronized Map<String, StatCacheItem> getPendingStats(boolean includeSending) {
        Map<String, StatCacheItem> pending = new LinkedHashMap<>();
        for (Map.Entry<String, StatCacheItem> entry : items.entrySet()) {
            if (entry.getValue().getStatus() == 0) {
                pending.put(entry.getKey(), entry.getValue());
            }
        }
        return pending;
    }

    public synchronized int getCachedCount() {
        return items.size();
    }

    public synchronized void markUploaded(List<String> ids, int status) {
        for (String id : ids) {
            StatCacheItem item = items.get(id);
            if (item != null) {
                item.setStatus(status);
            }
        }
    }

    public synchronized void removeStat(String id) {
        items.remove(id);
    }

    public synchronized void deleteByIds(List<String> ids) {
        for (String id : ids) {
            items.remove(id);
        }
    }
}
