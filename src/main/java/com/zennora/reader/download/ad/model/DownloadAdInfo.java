package com.zennora.reader.download.ad.model;

import android.database.Cursor;

/**
 * A name some callers use for the download engine's task, com.zennora.reader.download.engine.model.DownloadAdInfo.
 */
public class DownloadAdInfo extends com.zennora.reader.download.engine.entity.DownloadAdInfo {

    public DownloadAdInfo(Cursor cursor) {
        super(cursor);
    }
}
