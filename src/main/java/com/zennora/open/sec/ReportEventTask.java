package com.zennora.open.sec;

/**
 * Reports one batch of events on the trigger's executor.
 */
final class ReportEventTask implements Runnable {

    private final EventTrigger eventTrigger;
    private final String[] events;

    ReportEventTask(EventTrigger eventTrigger, String[] events) {
        this.eventTrigger = eventTrigger;
        this.events = events;
    }

    @Override
    public void run() {
        try {
            eventTrigger.eventSender.send(events);
        } catch (Throwable e) {
            Logger.reporter.report(e);
        }
    }
}
