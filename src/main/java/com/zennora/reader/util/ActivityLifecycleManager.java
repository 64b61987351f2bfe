package com.zennora.reader.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zennora.reader.event.OnBecomeBackEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the app as a whole goes to the background (its last started activity stops) and
 * comes back to the foreground.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleManager instance;

    private final List<ActivityLifecycleCallback> callbacks = new ArrayList<>();
    private int startedCount;
    private boolean wentBackground;

    public interface ActivityLifecycleCallback {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    /**
     * The one manager, registered with the application on the first call.
     */
    public static synchronized ActivityLifecycleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityLifecycleManager();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public synchronized void register(ActivityLifecycleCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregister(ActivityLifecycleCallback callback) {
        callbacks.remove(callback);
    }

    private synchronized List<ActivityLifecycleCallback> snapshot() {
        return new ArrayList<>(callbacks);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (ActivityLifecycleCallback callback : snapshot()) {
                callback.onForeground(activity);
            }
            if (wentBackground) {
                EventBus.getDefault().post(new OnBecomeBackEvent());
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            wentBackground = true;
            for (ActivityLifecycleCallback callback : snapshot()) {
                callback.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
