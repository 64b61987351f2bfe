package com.zennora.reader.util;

import com.zennora.reader.application.WKRApplication;

/**
 * The report urls the earn page hands over for an app download it offers: called when the
 * download starts, finishes and the app is installed.
 */
public class DownloadReportUtil {

    private static final String KEY_DOWNLOAD = "key_download_report_url";
    private static final String KEY_DOWNLOADED = "key_downloaded_report_url";
    private static final String KEY_INSTALLED = "key_installed_report_url";

    public static void setDownloadUrls(String downloadUrl, String downloadedUrl, String installedUrl) {
        PrefsHelper.writePref(WKRApplication.getInstance(), KEY_DOWNLOAD, downloadUrl);
        PrefsHelper.writePref(WKRApplication.getInstance(), KEY_DOWNLOADED, downloadedUrl);
        PrefsHelper.writePref(WKRApplication.getInstance(), KEY_INSTALLED, installedUrl);
    }
}
