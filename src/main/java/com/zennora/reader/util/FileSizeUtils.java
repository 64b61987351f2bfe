package com.zennora.reader.util;

import android.os.Environment;
import android.os.StatFs;

import com.zennora.reader.application.WKRApplication;

import java.io.File;

/**
 * Storage figures for the feedback report, in bytes.
 */
public class FileSizeUtils {

    /**
     * The free space of the external storage.
     */
    public static long getSdCardRestSize() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            dir = WKRApplication.getInstance().getFilesDir();
        }
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes();
    }

    /**
     * What the app keeps in its external files folder.
     */
    public static long getAppSdCardSize() {
        File dir = WKRApplication.getInstance().getExternalFilesDir(null);
        return dir == null ? 0 : FileUtil2.getSize(dir);
    }
}
