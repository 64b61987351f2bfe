package com.zennora.open.sec;

import android.content.Context;

/**
 * Hands the resolved device id to the rest of the process: prepare() starts a new resolution, apply() publishes
 * its result, udid() reads it (null while none is resolved).
 */
final class UdidSync {

    private static volatile String udid;

    static String udid() {
        return udid;
    }

    static void prepare() {
        udid = null;
    }

    static void apply(Context context, String udid) {
        UdidSync.udid = udid;
    }
}
