package com.zennora.reader.install;

import com.zennora.reader.download.engine.model.DownloadAdInfo;

/**
 * The install of a downloaded app: started, failed with a code and message, or done.
 */
public interface InstallListener {
    void onInstallStart(DownloadAdInfo task);

    void onInstallFailed(DownloadAdInfo task, int responseCode, String message);

    void onInstallSuccess(DownloadAdInfo task, int responseCode);
}
