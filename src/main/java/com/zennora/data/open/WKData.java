package com.zennora.data.open;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's behaviour-data collector: events of the EventTracker, stamped with the app's device
 * id and the signed-in profile, kept in a bounded buffer of the latest ones.
 */
public class WKData {

    private static final String TAG = "WKData";
    private static final int MAX_EVENTS = 200;

    private static String appDeviceId;
    private static String profileId;
    private static final Deque<JSONObject> EVENTS = new ArrayDeque<>();

    public static synchronized void setAppDeviceId(String deviceId) {
        appDeviceId = deviceId;
    }

    public static synchronized String getAppDeviceId() {
        return appDeviceId;
    }

    static synchronized void setProfileId(String id) {
        profileId = id;
    }

    /**
     * Stamps the event with the ids and keeps it; the oldest goes when the buffer is full.
     */
    public static synchronized void onEvent(String eventId, JSONObject data) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_id", eventId);
            event.put("device_id", appDeviceId);
            event.put("profile_id", profileId);
            event.put("time", System.currentTimeMillis());
            event.put("data", data);
        } catch (JSONException e) {
            return;
        }
        if (EVENTS.size() >= MAX_EVENTS) {
            EVENTS.removeFirst();
        }
        EVENTS.addLast(event);
        Log.d(TAG, event.toString());
    }

    public static synchronized int getEventCount() {
        return EVENTS.size();
    }
}
