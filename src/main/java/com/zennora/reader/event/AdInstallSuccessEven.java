package com.zennora.reader.event;

/**
 * Posted when an app downloaded from an ad was installed.
 */
public class AdInstallSuccessEven {
    private long downloadId;

    public AdInstallSuccessEven(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadId() {
        return downloadId;
    }
}
