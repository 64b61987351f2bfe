package com.zennora.reader.downloadguideinstall;

import com.zennora.reader.util.LogUtil;

public class GuideInstallLogger {
    private static final String TAG = "xtinstall";

    public static void log(String msg) {
        LogUtil.d(TAG, msg);
    }

    public static void logException(Throwable e) {
        LogUtil.e(TAG, "" + e);
    }
}
