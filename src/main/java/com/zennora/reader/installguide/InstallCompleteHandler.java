package com.zennora.reader.installguide;

import com.zennora.reader.stat.StatReporter;

/**
 * An app offered for download is installed: reported once for the install guides.
 */
public class InstallCompleteHandler {

    public static void handle(Object task) {
        StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010170", -1, null, System.currentTimeMillis(), null);
    }
}
