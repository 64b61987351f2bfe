/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: keeps the app's living screens, set up when the SDK starts, and the app context the SDK's screens
 * are started with.
 */
package com.velvilor.wallet.auth.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (this.application != application) {
            this.application = application;
            activities.clear();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Intent buildIntent(Class<? extends Activity> screen, int serviceId) {
        if (application == null) {
            throw new IllegalStateException("wallet SDK not started");
        }
        return new Intent(application, screen).putExtra("service_id", serviceId);
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized Activity getActivityByTaskId(int taskId) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getTaskId() == taskId) {
                return activities.get(i);
            }
        }
        return null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
