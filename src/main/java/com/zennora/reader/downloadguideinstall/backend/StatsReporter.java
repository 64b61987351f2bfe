package com.zennora.reader.downloadguideinstall.backend;

import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Sends the guided install's logs and events to the app's stat reporter.
 */
public class StatsReporter {
    private static final String LOG_EVENT = "fudl_install_log";

    public static void reportLog(String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", msg);
            reportJson(LOG_EVENT, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportJson(String eventCode, JSONObject json) {
        StatReporter.getInstance().reportCustomEvent(null, null, null, eventCode, -1, null, System.currentTimeMillis(), json);
    }
}
