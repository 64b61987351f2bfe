package com.zennora.open.sec;

import android.util.Log;

/**
 * The log of the device-id (RDID) part.
 */
final class SecLog {

    private static final String TAG = "WKSec-RDID";

    static void info(String msg) {
        Log.i(TAG, msg);
    }

    static void error(String msg) {
        Log.e(TAG, msg);
    }
}
