package com.zennora.reader.util;

public class DownloadUtils {
    private static final DownloadUtils INSTANCE = new DownloadUtils();

    public static DownloadUtils getInstance() {
        return INSTANCE;
    }

}
