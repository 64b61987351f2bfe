package com.zennora.open.sec;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * Keeps, across process deaths, when the app last came to the foreground (the open pair) and when an activity was
 * last seen (the leave pair), each as wall-clock and elapsed time; -1 when not set. A normal background switch
 * clears both.
 */
final class SessionStore {

    private final SharedPreferences prefs;

    SessionStore(Context context) {
        prefs = context.getSharedPreferences("wk_sec_session", Context.MODE_PRIVATE);
    }

    Pair<Long, Long> getOpenPair() {
        return new Pair<>(prefs.getLong("open_ts", -1L), prefs.getLong("open_elapsed", -1L));
    }

    Pair<Long, Long> getLeavePair() {
        return new Pair<>(prefs.getLong("leave_ts", -1L), prefs.getLong("leave_elapsed", -1L));
    }

    /**
     * Records the last moment an activity was seen.
     */
    void recordTimes(long ts, long elapsedTs) {
        prefs.edit().putLong("leave_ts", ts).putLong("leave_elapsed", elapsedTs).commit();
    }

    /**
     * Records the foreground switch, written in the background.
     */
    void recordTimesAsync(long elapsedTs, long ts) {
        prefs.edit().putLong("open_ts", ts).putLong("open_elapsed", elapsedTs).apply();
    }

    void clearAll() {
        prefs.edit().clear().apply();
    }
}
