package com.zennora.reader.download;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.zennora.reader.download.engine.DownloadEngine;
import com.zennora.reader.download.engine.model.DownloadAdRequest;

/**
 * Starts and removes the download engine's tasks for the screens.
 */
public class DownloadHelper {

    private final Context context;

    public DownloadHelper(Context context) {
        this.context = context.getApplicationContext();
        // The ad download manager hears the engine's downloads finish and offers their install.
        AdDownloadManager.getInstance();
    }

    /**
     * Removes the task and its file.
     */
    public void removeTask(long downloadId) {
        DownloadEngine.getInstance().remove(downloadId);
    }

    /**
     * Downloads a file a web page offers; answers the task's id.
     */
    public static long download(Activity activity, String url, String mimeType, int slotId) {
        String fileName = URLUtil.guessFileName(url, null, mimeType);
        DownloadAdRequest request = new DownloadAdRequest(Uri.parse(url));
        request.setTitle(fileName);
        request.setFileName(fileName);
        request.setMimeType(mimeType);
        request.setFileType(fileName.endsWith(".apk") || "application/vnd.android.package-archive".equals(mimeType) ? "apk" : null);
        request.setAdId(String.valueOf(slotId));
        AdDownloadManager.getInstance();
        return DownloadEngine.getInstance().enqueue(request);
    }
}
