package com.zennora.open.sec;

import android.util.Log;

/**
 * The module's log; messages are String.format patterns.
 */
final class Logger {

    private static final String TAG = "WKSec";

    /**
     * Reports throwables nobody expected, so they show in the log with their stack.
     */
    static final Reporter reporter = new Reporter();

    static final class Reporter {
        void report(Throwable e) {
            Log.w(TAG, "unexpected error", e);
        }
    }

    static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    static void debug(Throwable e, String format, Object... args) {
        Log.d(TAG, format(format, args), e);
    }

    static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    static void error(Throwable e, String format, Object... args) {
        Log.e(TAG, format(format, args), e);
    }

    static void exception(Throwable e, String format, Object... args) {
        Log.e(TAG, format(format, args), e);
    }

    private static String format(String format, Object... args) {
        try {
            return args == null || args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
