package com.zennora.open.sec;

/**
 * Reports that the app's copy of the device id was replaced by the external one: an event of the running trigger,
 * so that it is collected and uploaded with the others.
 */
final class ChangeReporter {

    static void report() {
        SecLog.info("#RDID# udid replaced by the external copy");
        EventTrigger trigger = EventTrigger.running;
        if (trigger != null) {
            trigger.reportEvent("UDID_CHANGE");
        }
    }
}
