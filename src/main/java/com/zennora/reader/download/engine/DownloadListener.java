package com.zennora.reader.download.engine;

/**
 * What happens to the download engine's tasks. Called on the engine's threads.
 */
public interface DownloadListener {

    void onStart(long downloadId);

    void onProgress(long downloadId, long soFarBytes, long totalBytes);

    void onWaiting(long downloadId);

    void onPause(long downloadId);

    void onComplete(long downloadId);

    void onRemove(long downloadId);

    void onError(long downloadId, Throwable tr);
}
