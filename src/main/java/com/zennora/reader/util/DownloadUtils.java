package com.zennora.reader.util;

import android.app.DownloadManager;
import android.content.Context;

import com.zennora.reader.application.WKRApplication;

/**
 * Downloads handed to the system's DownloadManager.
 */
public class DownloadUtils {
    private static final DownloadUtils INSTANCE = new DownloadUtils();

    public static DownloadUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Stops the download and deletes what it wrote.
     */
    public void cancel(long downloadId) {
        DownloadManager manager = (DownloadManager) WKRApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.remove(downloadId);
        }
    }
}
