package com.zennora.open.sec;

/**
 * Hears the app's lifecycle from ForegroundTracker. Times are wall-clock milliseconds; durations are measured on
 * the elapsed-time clock.
 */
public interface LifecycleListener {

    void onActivityResumed(String activityName, int activityHash, long lastResumeTs);

    void onActivityPaused(String activityName, int activityHash, long lastResumeTs, long lastPauseTs,
                          long lastPauseDuration);

    void onActivityDestroyed(String activityName, int activityHash);

    void onForeground(long openTs, boolean isBoot);

    void onBackground(long openTs, long leaveTs, long duration);

    /**
     * The last session ended without a background switch, e.g. the process was killed.
     */
    void onAbnormalBackground(long lastOpenTs, long lastLeaveTs, long lastDuration);
}
