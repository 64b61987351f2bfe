package com.zennora.reader.download.engine.model;

import android.database.Cursor;

/**
 * A task of the download engine. The other DownloadAdInfo names callers use are its supertypes,
 * so a task goes to any of them.
 */
public class DownloadAdInfo extends com.zennora.reader.download.task.model.DownloadAdInfo {

    public DownloadAdInfo(Cursor cursor) {
        super(cursor);
    }
}
