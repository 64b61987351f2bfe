package com.zennora.reader.download.task.model;

import android.database.Cursor;

/**
 * A name some callers use for the download engine's task, com.zennora.reader.download.engine.model.DownloadAdInfo.
 */
public class DownloadAdInfo extends com.zennora.reader.download.ad.model.DownloadAdInfo {

    public DownloadAdInfo(Cursor cursor) {
        super(cursor);
    }
}
