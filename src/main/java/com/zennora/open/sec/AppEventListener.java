/*
 * Turns application lifecycle callbacks into named reports on an EventTrigger: going to the
 * foreground, going to the background, an activity being destroyed, and the first resume seen by
 * this listener. Each report is wrapped so that any Throwable goes to Logger.reporter instead of
 * escaping into the lifecycle dispatcher. The first resume also posts message 2 to the trigger's
 * handler with a 3 s delay, which the handler turns into START_DELAY_3_SECONDS.
 */
package com.zennora.open.sec;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用级别的logic listener
 *
 */
final class AppEventListener implements LifecycleListener {

    private EventTrigger eventTrigger;
    /**
     * Guards the one-time FIRST_ACTIVITY_START report; it belongs to this listener instance, so
     * each new EventTrigger, which creates its own listener, reports its own first start.
     */
    private AtomicBoolean firstStartDone = new AtomicBoolean(false);

    AppEventListener(EventTrigger eventTrigger) {
        this.eventTrigger = eventTrigger;
    }

    @Override
    public void onAbnormalBackground(long entryTime, long startTime, long endTime) {
    }

    @Override
    public void onForeground(long startTime, boolean isFirst) {
        try {
            eventTrigger.reportEvent("APP_FOREGROUND");
        } catch (Throwable e) {
            Logger.reporter.report(e);
        }
    }

    @Override
    public void onActivityPaused(String activity, int num, long entry, long visible, long inVisible) {
    }

    @Override
    public void onBackground(long startTime, long foreground, long background) {
        try {
            eventTrigger.reportEvent("APP_BACKGROUND");
        } catch (Throwable e) {
            Logger.reporter.report(e);
        }
    }

    @Override
    public void onActivityDestroyed(String activity, int num) {
        try {
            eventTrigger.reportEvent("ACTIVITY_DESTROY");
        } catch (Throwable e) {
            Logger.reporter.report(e);
        }
    }

    @Override
    public void onActivityResumed(String activity, int num, long inVisible) {
        try {

            if (!firstStartDone.get()) {
                firstStartDone.set(true);
                eventTrigger.reportEvent("FIRST_ACTIVITY_START");
                eventTrigger.handler.sendEmptyMessageDelayed(2, 3000L);
            }

        } catch (Throwable e) {
            Logger.reporter.report(e);
        }


    }

}
