package com.zennora.reader.util;

import com.zennora.reader.stat.StatReporter;

/**
 * Marks the start of a reading session in the stat reports.
 */
public class ReadTimeUtil {

    public static void onReaderOpen() {
        StatReporter.getInstance().reportCustomEvent(null, "wkr25", null, "wkr27010150", -1, null, System.currentTimeMillis(), null);
    }
}
