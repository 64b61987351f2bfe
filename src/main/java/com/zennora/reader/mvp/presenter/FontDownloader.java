package com.zennora.reader.mvp.presenter;

import android.net.Uri;

import com.zennora.reader.data.FontDbManager;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.download.engine.DownloadEngine;
import com.zennora.reader.download.engine.DownloadListener;
import com.zennora.reader.download.engine.entity.DownloadAdInfo;
import com.zennora.reader.download.engine.model.DownloadAdRequest;
import com.zennora.reader.util.FileUtil2;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the font zips through the download engine. A font's task is found again by the key
 * "font_" + id kept as the task's md5. A finished zip is moved to the font's zip path and the
 * font marked downloaded before the callback hears of it.
 */
public class FontDownloader implements DownloadListener {
    private static final String KEY_PREFIX = "font_";
    private static FontDownloader instance;

    private final ConcurrentHashMap<Long, FontInfoModel> tasks = new ConcurrentHashMap<>();
    private volatile FontDownloadCallback callback;

    private FontDownloader() {
        DownloadEngine.getInstance().addListener(this);
    }

    public static synchronized FontDownloader getInstance() {
        if (instance == null) {
            instance = new FontDownloader();
        }
        return instance;
    }

    private static String keyOf(FontInfoModel model) {
        return KEY_PREFIX + model.getId();
    }

    public void setCallback(FontDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Finds the tasks of the stored fonts again, after a restart of the app.
     */
    public void refreshTasks() {
        List<FontInfoModel> fonts = FontDbManager.getInstance().queryAll();
        if (fonts == null) {
            return;
        }
        for (FontInfoModel font : fonts) {
            long id = DownloadEngine.getInstance().findDownloadIdByMd5(keyOf(font));
            if (id != -1) {
                tasks.put(id, font);
            }
        }
    }

    public DownloadAdInfo getDownloadInfo(FontInfoModel model) {
        long id = DownloadEngine.getInstance().findDownloadIdByMd5(keyOf(model));
        return id == -1 ? null : DownloadEngine.getInstance().getDownloadInfo(id);
    }

    public void startDownload(FontInfoModel model) {
        if (model == null || model.getDownload_url() == null) {
            return;
        }
        DownloadAdRequest request = new DownloadAdRequest(Uri.parse(model.getDownload_url()));
        request.setTitle(model.getDownload_filename());
        request.setFileName(new File(model.getZIPFilePath()).getName());
        request.setFileType("zip");
        request.setMd5(keyOf(model));
        model.setDownload_status(4);
        long id = DownloadEngine.getInstance().enqueue(request);
        if (id != -1) {
            tasks.put(id, model);
        }
    }

    public void stopDownload(FontInfoModel model) {
        long id = DownloadEngine.getInstance().findDownloadIdByMd5(keyOf(model));
        if (id != -1) {
            DownloadEngine.getInstance().remove(id);
        }
    }

    public void restartDownload(FontInfoModel model) {
        stopDownload(model);
        startDownload(model);
    }

    /**
     * The font is in place; its finished task is dropped.
     */
    public void onFontDownloaded(FontInfoModel model) {
        long id = DownloadEngine.getInstance().findDownloadIdByMd5(keyOf(model));
        if (id != -1) {
            tasks.remove(id);
            DownloadEngine.getInstance().remove(id);
        }
    }

    @Override
    public void onStart(long downloadId) {
    }

    @Override
    public void onProgress(long downloadId, long soFarBytes, long totalBytes) {
        FontInfoModel model = tasks.get(downloadId);
        FontDownloadCallback cb = callback;
        if (model != null && cb != null) {
            cb.onProgress(model, soFarBytes, totalBytes);
        }
    }

    @Override
    public void onWaiting(long downloadId) {
    }

    @Override
    public void onPause(long downloadId) {
        FontInfoModel model = tasks.get(downloadId);
        FontDownloadCallback cb = callback;
        if (model != null && cb != null) {
            cb.onPaused(model);
        }
    }

    @Override
    public void onComplete(long downloadId) {
        FontInfoModel model = tasks.get(downloadId);
        if (model == null) {
            return;
        }
        DownloadAdInfo info = DownloadEngine.getInstance().getDownloadInfo(downloadId);
        File zip = new File(model.getZIPFilePath());
        zip.getParentFile().mkdirs();
        boolean moved = info != null && info.getFilePath() != null
                && (new File(info.getFilePath()).renameTo(zip) || FileUtil2.copyFile(new File(info.getFilePath()), zip));
        FontDownloadCallback cb = callback;
        if (moved) {
            FontDbManager.getInstance().markDownloaded(model.getId());
            model.setDownload_status(1);
            if (cb != null) {
                cb.onCompleted(model);
            }
        } else {
            FontDbManager.getInstance().resetDownloadStatus(model.getId());
            model.setDownload_status(0);
            if (cb != null) {
                cb.onFailed(model);
            }
        }
    }

    @Override
    public void onRemove(long downloadId) {
        FontInfoModel model = tasks.remove(downloadId);
        FontDownloadCallback cb = callback;
        if (model != null && cb != null && model.getDownload_status() != 1) {
            FontDbManager.getInstance().resetDownloadStatus(model.getId());
            model.setDownload_status(0);
            cb.onCanceled(model);
        }
    }

    @Override
    public void onError(long downloadId, Throwable tr) {
        FontInfoModel model = tasks.remove(downloadId);
        FontDownloadCallback cb = callback;
        if (model != null) {
            FontDbManager.getInstance().resetDownloadStatus(model.getId());
            model.setDownload_status(0);
            if (cb != null) {
                cb.onFailed(model);
            }
        }
    }

    public interface FontDownloadCallback {
        void onCompleted(FontInfoModel task);

        void onProgress(FontInfoModel task, long currentSize, long totalSize);

        void onFailed(FontInfoModel task);

        void onPaused(FontInfoModel task);

        void onCanceled(FontInfoModel task);
    }
}
