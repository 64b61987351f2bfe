package com.zennora.reader.application;

import android.os.Handler;
import android.os.Looper;

import com.zennora.reader.util.PrefsHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks its listeners on the main thread every refresh interval of the settings (in seconds;
 * 0 or less ticks never), so the bookshelf banner refreshes while the shelf is shown.
 */
public class AppEventManager {

    public interface OnTickListener {
        void onTick();
    }

    private static AppEventManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<OnTickListener> listeners = new CopyOnWriteArrayList<>();
    private boolean scheduled;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            notifyChanged();
            schedule();
        }
    };

    private AppEventManager() {
    }

    public static synchronized AppEventManager getInstance() {
        if (instance == null) {
            instance = new AppEventManager();
        }
        return instance;
    }

    public void addListener(OnTickListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!scheduled) {
            schedule();
        }
    }

    /** Ticks every listener now. */
    public void notifyChanged() {
        for (OnTickListener listener : listeners) {
            listener.onTick();
        }
    }

    /** Starts the interval again from now, after the listeners have refreshed on their own. */
    public void notifyRefresh() {
        handler.removeCallbacks(tick);
        scheduled = false;
        schedule();
    }

    /** Stops ticking until the next refresh. */
    public void clear() {
        handler.removeCallbacks(tick);
        scheduled = false;
    }

    public void release() {
        handler.removeCallbacks(tick);
        scheduled = false;
        listeners.clear();
    }

    private void schedule() {
        int seconds = PrefsHelper.getForeverRefreshInterval();
        if (seconds > 0 && !listeners.isEmpty()) {
            handler.postDelayed(tick, seconds * 1000L);
            scheduled = true;
        }
    }
}
