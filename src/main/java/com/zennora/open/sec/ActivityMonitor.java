package com.zennora.open.sec;

import android.app.Application;

/**
 * Starts the lifecycle tracking once per process: the application's activity callbacks go to one ForegroundTracker.
 * An activity already resumed when the tracking starts can be handed over in pendingActivityName/Hash with
 * enabled set; lifecycle calls from before a listener existed can be kept in bufferedListener.
 */
final class ActivityMonitor {

    static volatile boolean enabled;
    static volatile String pendingActivityName;
    static volatile int pendingActivityHash;

    private static ActivityMonitor instance;

    final ForegroundTracker lifecycle;
    volatile BufferedListener bufferedListener;

    private ActivityMonitor(Application application) {
        lifecycle = new ForegroundTracker(new SessionStore(application));
        application.registerActivityLifecycleCallbacks(lifecycle);
    }

    static synchronized void init(Application application) {
        if (instance == null) {
            ContextHolder.context = application.getApplicationContext();
            instance = new ActivityMonitor(application);
        }
    }

    static synchronized ActivityMonitor getInstance() {
        return instance;
    }
}
