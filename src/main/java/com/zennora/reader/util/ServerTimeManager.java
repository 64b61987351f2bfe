package com.zennora.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.zennora.reader.application.WKRApplication;

/**
 * The server's clock and the end times of the user's time-limited rights, kept in one
 * preferences file. The server time is held as an offset from SystemClock.elapsedRealtime(), so
 * changing the phone's clock does not move it. Until the server has sent a time, the phone's
 * clock stands in.
 */
public class ServerTimeManager {
    private static final ServerTimeManager INSTANCE = new ServerTimeManager();

    private static final String PREFS_NAME = "server_time";
    private static final String KEY_OFFSET = "time_offset";
    private static final String KEY_FREE_END = "free_end_time";
    private static final String KEY_SUBSCRIBE_END = "subscribe_end_time";
    private static final String KEY_VIP_END = "vip_end_time";
    private static final String KEY_ENJOY_END = "enjoy_end_time";
    private static final String KEY_NO_AD_END = "no_ad_end_time";

    private Long offset;

    public static ServerTimeManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return WKRApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return WKRApplication.getInstance();
    }

    /**
     * Server time minus elapsedRealtime, in milliseconds; 0 when the server never sent a time.
     */
    public synchronized long getServerTimeOffset() {
        if (offset == null) {
            offset = prefs().contains(KEY_OFFSET) ? prefs().getLong(KEY_OFFSET, 0) : null;
        }
        return offset == null ? 0 : offset;
    }

    private synchronized boolean hasOffset() {
        getServerTimeOffset();
        return offset != null;
    }

    /**
     * A server time in seconds, as the responses carry it. Zero or less is ignored.
     */
    public void setServerTime(long serverSeconds) {
        if (serverSeconds <= 0) {
            return;
        }
        edit().setTimeOffset(serverSeconds * 1000L - SystemClock.elapsedRealtime()).apply();
    }

    /**
     * The server's time now, in milliseconds.
     */
    public long getServerTime() {
        if (!hasOffset()) {
            return System.currentTimeMillis();
        }
        return SystemClock.elapsedRealtime() + getServerTimeOffset();
    }

    public long getFreeEndTime() {
        return prefs().getLong(KEY_FREE_END, 0);
    }

    public long getSubscribeEndTime() {
        return prefs().getLong(KEY_SUBSCRIBE_END, 0);
    }

    public long getVipEndTime() {
        return prefs().getLong(KEY_VIP_END, 0);
    }

    public long getEnjoyEndTime() {
        return prefs().getLong(KEY_ENJOY_END, 0);
    }

    public long getNoAdEndTime() {
        return prefs().getLong(KEY_NO_AD_END, 0);
    }

    public ServerTimeEditor edit() {
        return new ServerTimeEditor(this);
    }

    /**
     * Collects changes and writes them together on apply(). End times are server times in
     * milliseconds.
     */
    public static class ServerTimeEditor {
        private final ServerTimeManager manager;
        private final SharedPreferences.Editor editor;
        private Long newOffset;

        ServerTimeEditor(ServerTimeManager manager) {
            this.manager = manager;
            this.editor = manager.prefs().edit();
        }

        public ServerTimeEditor setTimeOffset(long offset) {
            newOffset = offset;
            editor.putLong(KEY_OFFSET, offset);
            return this;
        }

        public ServerTimeEditor setFreeEndTime(long time) {
            editor.putLong(KEY_FREE_END, time);
            return this;
        }

        public ServerTimeEditor setSubscribeEndTime(long time) {
            editor.putLong(KEY_SUBSCRIBE_END, time);
            return this;
        }

        public ServerTimeEditor setVipEndTime(long time) {
            editor.putLong(KEY_VIP_END, time);
            return this;
        }

        public ServerTimeEditor setEnjoyEndTime(long time) {
            editor.putLong(KEY_ENJOY_END, time);
            return this;
        }

        public ServerTimeEditor setNoAdEndTime(long time) {
            editor.putLong(KEY_NO_AD_END, time);
            return this;
        }

        public void apply() {
            if (newOffset != null) {
                synchronized (manager) {
                    manager.offset = newOffset;
                }
            }
            editor.apply();
        }
    }
}
