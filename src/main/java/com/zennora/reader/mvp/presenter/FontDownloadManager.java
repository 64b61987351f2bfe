/*
 * Keeps the local font table in step with the server font list and with the font files on disk,
 * and passes download events to registered listeners on the main thread. updateFontConfig merges a
 * server list into the database and deletes fonts the server no longer offers. loadFontList and
 * syncDownloadTasks check database rows against files and download tasks on a single worker
 * thread. Downloads run through FontDownloader, whose callbacks reach FontTaskListener once
 * syncDownloadTasks has installed it; completion, failure, pause and cancel all go to
 * handleDownloadFinished, which unzips, checks the ttf file, reports each step to
 * FontStatusManager and notifies listeners. Whether fonts are enabled comes from the last config
 * given to updateFontConfig, or else from a stored preference.
 */
package com.zennora.reader.mvp.presenter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.util.SparseArray;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReadFontNodeWraper;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.data.FontDbManager;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.download.engine.entity.DownloadAdInfo;
import com.zennora.reader.mvp.model.RespBean.FontConfResp;
import com.zennora.reader.mvp.model.RespBean.FontInfoResp;
import com.zennora.reader.mvp.report.FontStatusManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FontDownloadManager {

    private static final String TAG = "g0";
    /**
     * Created only when the first listener is added, which is why every notify path checks it for
     * null first.
     */
    private List<FontListener> listeners;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread did
     * the database or download work.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single worker thread, so loadFontList and syncDownloadTasks run their database passes one at
     * a time. updateFontConfig uses the application thread pool instead, so it is not ordered with
     * them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created and passed to FontDownloader.setCallback on the first syncDownloadTasks call, then
     * reused, so the callback is registered only once.
     */
    private FontTaskListener listenerAdapter;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private volatile static FontDownloadManager instance;

    private FontDownloadManager() {

    }

    private String getFontDirPath() {
        return StoragePaths.getFontDir();
    }

    /**
     * Holds the last config that had data; while it is null, isFontEnabled reads the stored
     * preference instead.
     */
    private FontConfResp fontConfig;

    public static FontDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FontDownloadManager.class) {
                if (instance == null) {
                    instance = new FontDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * When an existing row is passed in, only the server fields below are overwritten, so local
     * fields such as download_status keep their values; with null a fresh model is built. The file
     * path is always the current font directory, never a value from the server.
     */
    private FontInfoModel fillFontModel(FontInfoResp infoResp, FontInfoModel model) {
        if (model == null) {
            model = new FontInfoModel();
        }
        model.setId(infoResp.getId());
        model.setDownload_filename(infoResp.getName());
        model.setDownload_url(infoResp.getUrl());

        model.setFile_path(getFontDirPath());
        model.setCover(infoResp.getCover());

        model.setDownload_file_size(infoResp.getSize());

        model.setAuto_status(infoResp.getAuto_status());
        model.setVip(infoResp.getVip());
        model.setHas_buy(infoResp.getHas_buy());
        return model;
    }

    /**
     * Captures the values in final parameters and posts them, so listeners see progress on the
     * main thread in posting order.
     */
    private void notifyProgress(final FontInfoModel fontInfoModel, final long currentSize, final long totalSize) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (FontListener listener : listeners) {
                        listener.onProgress(fontInfoModel, currentSize, totalSize);
                    }
                }
            }
        });
    }

    /**
     * Only a model whose download_status is 1 goes through unzip and ttf checks. Any other status
     * is only reported finished and handed to the listeners unchanged.
     */
    private void handleDownloadFinished(FontInfoModel fontInfoModel) {
        FontStatusManager.getInstance().reportFinished(fontInfoModel);
        if (fontInfoModel.getDownload_status() == 1) {
            //解压zip文件
            File file = new File(fontInfoModel.getZIPFilePath());
            if (file.exists()) {

                // On an unzip failure the row is reset and read back, so the ttf check and the
                // listeners see the rolled-back status. The finally block deletes the zip whether
                // or not unzip succeeded.
                try {
                    //解压字体文件
                    FontStatusManager.getInstance().reportUnzipStart(fontInfoModel);
                    FileUtil2.unzip(file.getAbsolutePath(), getFontDirPath());

                    FontStatusManager.getInstance().reportUnzipResult(fontInfoModel, 0, "");
                } catch (Exception e) {
                    //记录失败原因
                    e.printStackTrace();
                    FontStatusManager.getInstance().reportUnzipResult(fontInfoModel, 2, "" + e.getMessage());
                    FontStatusManager.getInstance().reportDownloadResult(fontInfoModel, 2, "" + e.getMessage());

                    //回滚下载状态
                    FontDbManager.getInstance().resetDownloadStatus(fontInfoModel.getId());
                    fontInfoModel = FontDbManager.getInstance().queryById(fontInfoModel.getId());
                } finally {
                    //删除zip文件
                    FileUtil2.deleteFile(file);
                }
            } else {
                FontStatusManager.getInstance().reportUnzipResult(fontInfoModel, 3, "zip文件不存在");
            }
            // A successful unzip does not prove that a file exists at getTTFFilePath, so this
            // check decides the final result: a missing ttf resets the row and is reported with
            // code 4, and a present one with code 0.
            File ttFfile = new File(fontInfoModel.getTTFFilePath());

            FontStatusManager.getInstance().reportTtfExists(fontInfoModel, ttFfile.exists());
            //检查ttf文件是否存在
            if (!ttFfile.exists()) {
                //回滚下载状态
                FontDbManager.getInstance().resetDownloadStatus(fontInfoModel.getId());
                fontInfoModel = FontDbManager.getInstance().queryById(fontInfoModel.getId());

                //记录失败原因
                FontStatusManager.getInstance().reportDownloadResult(fontInfoModel, 4, "ttf文件不存在");
            } else {
                FontStatusManager.getInstance().reportDownloadResult(fontInfoModel, 0, "");
            }

            // Receives the model after any rollback, so FontDownloader sees the status as read
            // back from the database.
            FontDownloader.getInstance().onFontDownloaded(fontInfoModel);
        }
        // The anonymous Runnable needs a final reference, and fontInfoModel may have been replaced
        // by a re-queried row above.
        final FontInfoModel finalFontInfoModel = fontInfoModel;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (FontListener listener : listeners) {
                        listener.onFinished(finalFontInfoModel);
                    }
                }
            }
        });
    }

    /**
     * Treats the ttf file on disk as the truth. A present file marks the row downloaded, both in
     * the database and in the passed model; for example, status 0 with the file present becomes 1.
     * A missing file resets only rows that claim status 1, so rows with any other status and no
     * file keep their state. Because the models are changed in place, callers can pass the same
     * list on without querying again.
     */
    @WorkerThread
    private void syncFontFileStatus(final List<FontInfoModel> datas) {
        if (datas != null && datas.size() > 0) {
            //比对字体文件和本地的文件是否一致，一致按照 downloadStatus =1 处理, 不一致恢复状态
            for (FontInfoModel model : datas) {
                File file = new File(model.getTTFFilePath());
                if (file.exists()) {
                    if (model.getDownload_status() != 1) {
                        FontDbManager.getInstance().markDownloaded(model.getId());
                        model.setDownload_status(1);
                    }
                } else {
                    //重置状态
                    if (model.getDownload_status() == 1) {
                        FontDbManager.getInstance().resetDownloadStatus(model.getId());
                        model.setDownload_status(0);
                    }
                }
            }
        }
    }

    /**
     * When fonts are disabled nothing runs and listeners get no onListLoaded call. Otherwise they
     * receive the exact list that syncFontFileStatus corrected in place.
     */
    public void loadFontList() {
        if (!isFontEnabled()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<FontInfoModel> datas = FontDbManager.getInstance().queryAll();
                syncFontFileStatus(datas);
                if (listeners != null && listeners.size() > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onListLoaded(datas);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Puts a made-up system font entry with id -1 and status 1 at index 0; for example, three
     * fonts give four nodes with the system font first. A null or empty input returns an empty
     * list with no system entry.
     */
    public List<ReadFontNodeWraper> buildFontNodes(List<FontInfoModel> fontLists) {
        if (fontLists != null && fontLists.size() > 0) {
            //字体列表增加系统字体
            List<ReadFontNodeWraper> nodeWrapers = new ArrayList<>();
            for (int i = 0; i < fontLists.size(); i++) {
                nodeWrapers.add(new ReadFontNodeWraper(fontLists.get(i)));
            }
            FontInfoModel systemFont = new FontInfoModel();
            systemFont.setId(-1);
            systemFont.setDownload_filename("系统字体");
            systemFont.setDownload_status(1);
            nodeWrapers.add(0, new ReadFontNodeWraper(systemFont));
            return nodeWrapers;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * refreshTasks runs on the calling thread before the worker pass asks FontDownloader for each
     * task, and the callback is installed before both. This pass only corrects database rows: it
     * does not update models listeners already hold and does not notify them.
     */
    public void syncDownloadTasks() {
        if (listenerAdapter == null) {
            listenerAdapter = new FontTaskListener();
            FontDownloader.getInstance().setCallback(listenerAdapter);
        }
        FontDownloader.getInstance().refreshTasks();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FontInfoModel> datas = FontDbManager.getInstance().queryAll();
                if (datas != null && datas.size() > 0) {
                    for (FontInfoModel fontInfoModel : datas) {
                        //处理正在下载的
                        try {
                            DownloadAdInfo adInfo = FontDownloader.getInstance().getDownloadInfo(fontInfoModel);
                            //没有下载任务时，按本地文件校正下载状态
                            if (adInfo == null) {
                                if (fontInfoModel.getDownload_status() == 1) {
                                    File file = new File(fontInfoModel.getTTFFilePath());
                                    if (!file.exists()) {
                                        FontDbManager.getInstance().resetDownloadStatus(fontInfoModel.getId());
                                    }
                                } else if (fontInfoModel.getDownload_status() != 0) {
                                    FontDbManager.getInstance().resetDownloadStatus(fontInfoModel.getId());
                                }
                            } else {
                                // With a task, only rows at status 4 are checked, and they are
                                // reset unless the task status is one of the two kept values.
                                if (fontInfoModel.getDownload_status() == 4) {
                                    //任务状态为 191 或 189 时保留
                                    if (adInfo.getStatus() != 191 && adInfo.getStatus() != 189) {
                                        FontDbManager.getInstance().resetDownloadStatus(fontInfoModel.getId());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * A null config or one without data is ignored and leaves the previous fontConfig. The config
     * is stored before the enabled check, so isFontEnabled follows it even when the merge is
     * skipped.
     */
    public void updateFontConfig(final FontConfResp conf) {
        if (conf == null) {
            return;
        }

        if (conf.hasData()) {
            fontConfig = conf;

            if (!isFontEnabled()) {
                //未开启字体不做处理
                return;
            }
            WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    List<FontInfoModel> oldModels = FontDbManager.getInstance().queryAll();
                    List<FontInfoResp> newConfList = conf.getList();
                    // Indexes the local rows by id; each server entry removes its match, so
                    // whatever is left afterwards is a local font the server no longer lists.
                    SparseArray<FontInfoModel> sparseArray = new SparseArray();
                    if (oldModels != null && oldModels.size() > 0) {
                        for (FontInfoModel shelfBook : oldModels) {
                            sparseArray.put(shelfBook.getId(), shelfBook);
                        }
                    }
                    List<FontInfoModel> needInsertList = new ArrayList<>();
                    for (int i = 0; i < newConfList.size(); i++) {
                        FontInfoResp serverModel = newConfList.get(i);
                        // A server entry with id 0 gets its 1-based list position as its id; for
                        // example, the third entry becomes 3.
                        if (serverModel.getId() == 0) {
                            serverModel.setId((i + 1));
                        }
                        FontInfoModel model = fillFontModel(serverModel, sparseArray.get(serverModel.getId()));
                        sparseArray.remove(serverModel.getId());
                        needInsertList.add(model);
                    }
                    // All server entries, both new and updated, are written in one insertOrReplace
                    // call before the stale rows are deleted.
                    long insertCount = FontDbManager.getInstance().insertOrReplace(needInsertList);
                    LogUtil.d(TAG, "insertOrReplaceBookshelfBook count : " + insertCount);
                    if (sparseArray.size() > 0) {
                        for (int i = 0; i < sparseArray.size(); i++) {
                            // For each stale font, the row is deleted and both its ttf and zip
                            // files are removed.
                            FontInfoModel model = sparseArray.valueAt(i);
                            //删除数据库
                            FontDbManager.getInstance().delete(model.getId());
                            //删除本地对应的ttf文件和zip文件
                            FileUtil2.deletePath(model.getTTFFilePath());
                            FileUtil2.deletePath(model.getZIPFilePath());
                        }
                    }
                    //数据应用
                    syncFontFileStatus(FontDbManager.getInstance().queryAll());
                }
            });
        }
    }

    public boolean isFontEnabled() {
        if (fontConfig != null) {
            return fontConfig.getStatus() == 1;
        } else {
            return PrefsHelper.getFontSwitchStatusConf() == 1;
        }
    }

    public void pauseDownload(FontInfoModel model) {
        FontDownloader.getInstance().stopDownload(model);

    }

    @WorkerThread
    public FontInfoModel getFontById(long fontId) {
        return FontDbManager.getInstance().queryById(fontId);
    }

    public void addListener(FontListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * When offline, the failure is reported with code 1 and shown as a toast, and no download is
     * started.
     */
    public void startDownload(FontInfoModel model) {
        if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            FontStatusManager.getInstance().reportDownloadResult(model, 1, WKRApplication.getInstance().getResources().getString(R.string.book_recommend_no_network));
            ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.book_recommend_no_network));
            return;
        }
        //启动下载
        FontDownloader.getInstance().startDownload(model);
    }

    /**
     * Same offline handling as startDownload, but an existing task is restarted instead of started.
     */
    public void resumeDownload(FontInfoModel model) {
        if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            FontStatusManager.getInstance().reportDownloadResult(model, 1, WKRApplication.getInstance().getResources().getString(R.string.book_recommend_no_network));
            ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.book_recommend_no_network));
            return;
        }
        //启动下载
        FontDownloader.getInstance().restartDownload(model);
    }

    public void removeListener(FontListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.remove(listener);
    }

    public interface FontListener {
        public void onProgress(FontInfoModel fontInfoModel, long currentSize, long totalSize);

        public void onFinished(FontInfoModel fontInfoModel);

        public void onListLoaded(List<FontInfoModel> fontLists);
    }

    /**
     * Progress goes straight to notifyProgress; every other event goes to handleDownloadFinished,
     * which uses download_status to decide whether to unzip.
     */
    private class FontTaskListener implements FontDownloader.FontDownloadCallback {

        @Override
        public void onCompleted(FontInfoModel task) {
            handleDownloadFinished(task);
        }

        @Override
        public void onProgress(FontInfoModel task, long currentSize, long totalSize) {
            notifyProgress(task, currentSize, totalSize);
        }

        @Override
        public void onFailed(FontInfoModel task) {
            handleDownloadFinished(task);
        }

        @Override
        public void onPaused(FontInfoModel task) {
            handleDownloadFinished(task);
        }

        @Override
        public void onCanceled(FontInfoModel task) {
            handleDownloadFinished(task);
        }
    }
}
