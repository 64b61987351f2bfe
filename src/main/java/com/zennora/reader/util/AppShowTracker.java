package com.zennora.reader.util;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.json.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the reminders shown today (in the app and as local pushes), for the daily limits, and
 * reads their ext info.
 */
public class AppShowTracker {

    private static final String KEY_IN_APP = "key_in_app_show_count_";
    private static final String KEY_LOCAL_PUSH = "key_local_push_show_count_";

    private static void increment(String prefix) {
        String key = prefix + DateUtils.getTodayDateString();
        int count = ((Integer) PrefsHelper.readPrefFrom(WKRApplication.getInstance(), PrefsHelper.LOCAL_PUSH_PREFS, key, Integer.valueOf(0))).intValue();
        PrefsHelper.writePrefTo(WKRApplication.getInstance(), PrefsHelper.LOCAL_PUSH_PREFS, key, Integer.valueOf(count + 1));
    }

    public static void recordInAppShow() {
        increment(KEY_IN_APP);
    }

    public static void recordLocalPushShow() {
        increment(KEY_LOCAL_PUSH);
    }

    /**
     * The reminder's ext info as an object to add to; the fallback (or an empty object) when there
     * is none.
     */
    public static JSONObject toJsonObject(LocalPushDataBean.ExtInfoData ext, JSONObject fallback) {
        if (ext != null) {
            try {
                return new JSONObject(new JsonConverter().toJson(ext));
            } catch (JSONException e) {
                // not an object
            }
        }
        return fallback != null ? fallback : new JSONObject();
    }
}
