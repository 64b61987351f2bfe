package com.zennora.reader.util;

public class ActivityLifecycleManager {
    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }


    public interface ActivityLifecycleCallback {
    }
}
