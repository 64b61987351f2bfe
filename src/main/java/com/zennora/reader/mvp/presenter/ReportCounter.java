package com.zennora.reader.mvp.presenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the stat ids that failed to upload, per api.
 */
public class ReportCounter {
    private static ReportCounter instance;
    private final Map<String, Integer> failedCounts = new HashMap<>();

    public static synchronized ReportCounter getInstance() {
        if (instance == null) {
            instance = new ReportCounter();
        }
        return instance;
    }

    public synchronized void record(HashMap<String, String> params) {
        String api = params.get("api");
        int count = 0;
        try {
            count = Integer.parseInt(params.get("count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        Integer old = failedCounts.get(api);
        failedCounts.put(api, (old == null ? 0 : old) + count);
    }
}
