package com.zennora.open.sec;

/**
 * Notes that the app's copy of the device id was replaced by the external one.
 */
final class ChangeReporter {

    static void report() {
        SecLog.info("#RDID# udid replaced by the external copy");
    }
}
