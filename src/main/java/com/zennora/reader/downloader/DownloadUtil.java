package com.zennora.reader.downloader;

import android.content.ContentValues;
import android.content.Context;

import com.zennora.reader.download.DownloadContract;
import com.zennora.reader.download.engine.DownloadEngine;

/**
 * The download list's view of the engine's tasks.
 */
public class DownloadUtil {

    private static final DownloadUtil instance = new DownloadUtil();

    public static DownloadUtil from(Context context) {
        return instance;
    }

    /**
     * Takes the task out of the download list; its file stays for the installer.
     */
    public void remove(long downloadId) {
        ContentValues values = new ContentValues();
        values.put("is_visible_in_downloads_ui", 0);
        DownloadEngine.getInstance().getDatabase().update(DownloadContract.TABLE, values, "_id=?", new String[]{String.valueOf(downloadId)});
    }
}
