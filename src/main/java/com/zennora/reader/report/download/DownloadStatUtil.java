package com.zennora.reader.report.download;

import com.zennora.reader.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stats of the download list.
 */
public class DownloadStatUtil {

    public static JSONObject buildId(long downloadId) {
        JSONObject json = new JSONObject();
        try {
            json.put("download_id", downloadId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void reportEvent(String eventId, JSONObject ext) {
        StatReporter.getInstance().reportCustomEvent(null, null, null, eventId, -1, null, System.currentTimeMillis(), ext);
    }
}
