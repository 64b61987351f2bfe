package com.zennora.reader.download;

import android.net.Uri;

/**
 * The download engine's task table, also readable through DownloadProvider at CONTENT_URI.
 */
public final class DownloadContract {

    public static final String AUTHORITY = "com.zennora.reader.tianman.downloads";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

    public static final String TABLE = "downloads";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS downloads ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, _data TEXT, mimetype TEXT, title TEXT, file_name TEXT, "
            + "file_type TEXT, dc_status INTEGER DEFAULT 190, total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, "
            + "md5 TEXT, ad_id TEXT, sid TEXT, icon_url TEXT, report_json TEXT, package_name TEXT, expire_time INTEGER DEFAULT 0, "
            + "priority INTEGER DEFAULT 0, speed_limit INTEGER DEFAULT 0, is_visible_in_downloads_ui INTEGER DEFAULT 1, "
            + "source_db INTEGER DEFAULT 0, create_time INTEGER)";

    private DownloadContract() {
    }
}
