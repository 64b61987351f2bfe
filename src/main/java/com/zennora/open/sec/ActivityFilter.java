package com.zennora.open.sec;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Activities that do not count for the foreground tracking, by class name.
 */
final class ActivityFilter {

    static final Set<String> ignored = new CopyOnWriteArraySet<>();

    static boolean shouldIgnore(Activity activity) {
        return ignored.contains(activity.getClass().getName());
    }
}
