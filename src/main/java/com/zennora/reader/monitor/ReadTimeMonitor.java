package com.zennora.reader.monitor;

import com.zennora.reader.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how long the reader's page turns and chapter preloads took while a book was open:
 * minimum, maximum and mean in milliseconds. Nothing is sent when no turn was measured.
 */
public class ReadTimeMonitor {

    public static void report(int bookId, long minTurnTime, long maxTurnTime, long avgTurnTime,
                              long minPreloadTime, long maxPreloadTime, long avgPreloadTime) {
        if (maxTurnTime <= 0 && maxPreloadTime <= 0) {
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("min_turn_time", minTurnTime);
            ext.put("max_turn_time", maxTurnTime);
            ext.put("avg_turn_time", avgTurnTime);
            ext.put("min_preload_time", minPreloadTime);
            ext.put("max_preload_time", maxPreloadTime);
            ext.put("avg_preload_time", avgPreloadTime);
        } catch (JSONException e) {
            return;
        }
        StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr25010301", bookId, null, System.currentTimeMillis(), ext);
    }
}
