/*
 * Manages ad APK downloads from the request through to install reporting. startDownload either
 * reuses a file already downloaded under the same MD5 or enqueues a new request on the
 * DownloadEngine, and the listeners registered at construction turn engine and install callbacks
 * into statistics events. A download that completes with status 200 is passed to
 * DownloadRecordStore.install, and a successful install marks the task with status 500. A
 * per-download pending status, kept in a synchronized map, is set before an install is triggered,
 * read by the install reports, and removed on success. Other entry points look for finished APKs
 * that are already installed, show install reminders under a daily limit and delete expired tasks.
 */
package com.zennora.reader.download;

import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.download.engine.DownloadEngine;
import com.zennora.reader.download.engine.DownloadListener;
import com.zennora.reader.download.engine.model.DownloadAdInfo;
import com.zennora.reader.download.engine.model.DownloadAdRequest;
import com.zennora.reader.download.engine.model.DownloadStatusQuery;
import com.zennora.reader.downloadguideinstall.InstallActionHandler;
import com.zennora.reader.downloadguideinstall.backend.ConfigProvider;
import com.zennora.reader.downloadguideinstall.core.GuideInstallInfoConverter;
import com.zennora.reader.downloadguideinstall.notifyinstall.NotifyInstallManager;
import com.zennora.reader.event.AdInstallSuccessEven;
import com.zennora.reader.install.DownloadRecordStore;
import com.zennora.reader.install.InstallListener;
import com.zennora.reader.installguide.InstallCompleteHandler;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.NewDownloadAdStatReportBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.InstallReminderHelper;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 广告的下载管理类
 */
public class AdDownloadManager {
    /**
     * Double-checked singleton field; volatile, so a thread that reads a non-null reference
     * without the lock sees a fully constructed manager.
     */
    private volatile static AdDownloadManager instance;
    /**
     * Engine on which every download is queued, and through which every task read, query, update
     * and removal in this class passes.
     */
    private DownloadEngine downloadManager;

    /**
     * Set in reportInstalledApps when the configured install notification is shown, or when a
     * showReminder call there returns false; once true, that method makes no further reminder
     * calls. Nothing in this class clears it, so only a new instance created after release starts
     * again at false.
     */
    private boolean installNotified = false;
    /**
     * Maps a download id to the pending status passed to the install start, failure and result
     * reports. Values set in this class: 0 after an automatic install on completion, 1 when
     * startDownload reuses a finished file, 4 from the daily reminder, and any caller value
     * through installTask.
     */
    private HashMap<Long, Integer> pendingStatusMap;
    private DownloadListener downloadListener;
    private InstallListener installListener;
    /**
     * Gets the engine and creates the status map, then registers both listeners, so the callbacks
     * are active as soon as getInstance first returns.
     */
    private AdDownloadManager() {
        if (downloadManager == null) {
            downloadManager = DownloadEngine.getInstance();
            pendingStatusMap = new HashMap<>();
        }
        registerListeners();
    }

    /**
     * The first check skips the lock once an instance exists. The second check, made under the
     * lock on DownloadEngine.class, stops two racing threads from each building a manager and
     * registering duplicate listeners.
     */
    public static AdDownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadEngine.class) {
                if (instance == null) {
                    instance = new AdDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds each listener only if it is not yet set, then attaches the install listener to
     * DownloadRecordStore and the download listener to the engine.
     */
    private void registerListeners() {
        if (installListener == null) {
            installListener = new InstallListener() {
                // Sends one install-start report per report bean attached to the task, each with
                // the task's destination and current pending status.
                @Override
                public void onInstallStart(DownloadAdInfo task) {
                    LogUtil.d("hanjiDownload", "onTurnUpInstallStart");
                    if (task != null) {
                        List<NewDownloadAdStatReportBean> downloadAdStatReportBeanList = task.getReportBeans();
                        if (downloadAdStatReportBeanList != null) {
                            for (NewDownloadAdStatReportBean reportBean : downloadAdStatReportBeanList) {
                                int pendingStatus = getPendingStatus(task.getId());
                                AdConductUtil.reportInstallStart(reportBean, task.getDestination().toString(), pendingStatus);
                            }
                        }
                    }
                }

                // Mirrors onInstallStart, but forwards the installer's response code and message
                // to reportInstallResult for every report bean.
                @Override
                public void onInstallFailed(DownloadAdInfo task, int responseCode, String message) {
                    LogUtil.d("hanjiDownload", "onInstallFailed");
                    if (task != null) {
                        List<NewDownloadAdStatReportBean> downloadAdStatReportBeanList = task.getReportBeans();
                        if (downloadAdStatReportBeanList != null) {
                            for (NewDownloadAdStatReportBean reportBean : downloadAdStatReportBeanList) {
                                int pendingStatus = getPendingStatus(task.getId());
                                AdConductUtil.reportInstallResult(reportBean, task.getDestination().toString(),
                                        responseCode, message, pendingStatus);
                            }
                        }
                    }
                }

                // Handles a confirmed install. It reports the install for each bean, clears the
                // pending status, posts AdInstallSuccessEven, marks the stored task as status 500
                // and cancels that task's reminder.
                @Override
                public void onInstallSuccess(DownloadAdInfo task, int responseCode) {
                    LogUtil.d("hanjiDownload", "onInstallSuccess");
                    if (task != null) {
                        // Re-reads the task from the engine rather than using the callback's
                        // object, so report beans added later through addReportBean in
                        // startDownload are included. If the task no longer exists, for example
                        // after deletion, nothing is reported.
                        DownloadAdInfo newTask = getDownloadTask(task.getId());
                        if (newTask == null) {
                            return;
                        }
                        List<NewDownloadAdStatReportBean> downloadAdStatReportBeanList = newTask.getReportBeans();
                        if (downloadAdStatReportBeanList != null) {
                            // Read once before the loop because removePendingStatus runs after it;
                            // every bean then reports the same value.
                            int pendingStatus = getPendingStatus(newTask.getId());
                            for (NewDownloadAdStatReportBean reportBean : downloadAdStatReportBeanList) {
                                if (reportBean != null) {
                                    reportBean.reportInstall();
                                }

                                // Reports the guide-install completion with the direct_install
                                // style. reportInstalledApps sends the same event with the recall
                                // style when it finds the app installed later.
                                InstallActionHandler installActionHandler = new InstallActionHandler();
                                JSONObject installJsonObject = InstallActionHandler.buildJson(GuideInstallInfoConverter.convert(newTask));
                                installActionHandler.addAction(installJsonObject,"installcomplete","installlisten");
                                installActionHandler.reportEvent("fudl_install_suss",installJsonObject,"pullinstallstyle","direct_install");
                                AdConductUtil.reportInstallResult(reportBean, newTask.getDestination().toString(),
                                        responseCode, "", pendingStatus);
                            }
                            // Runs only when the task has a report-bean list; with no list, the
                            // pending status stays in the map and no success event is posted.
                            removePendingStatus(newTask.getId());
                            postInstallSuccessEvent(newTask.getId());
                        }
                        // Status 500 is what startDownload checks to show the already-installed
                        // toast instead of downloading again.
                        newTask.setStatus(500);
                        updateTask(newTask);
                        InstallCompleteHandler.handle(null);
                        InstallReminderHelper.getInstance().cancelReminder(newTask.getId());
                    }
                }
            };
        }
        if (downloadListener == null) {
            downloadListener = new DownloadListener() {
                // Reports a download start only for tasks whose file type is apk, which is the
                // type startDownload sets on every request it enqueues.
                @Override
                public void onStart(long downloadId) {
                    DownloadAdInfo task = getDownloadTask(downloadId);
                    if (task != null && "apk".equals(task.getFileType())) {
                        LogUtil.i("hanjiDownload", "onStart:downloadId=>" + downloadId + ";totalBytes=>" + task.getTotalBytes());
                        List<NewDownloadAdStatReportBean> downloadAdStatReportBeanList = task.getReportBeans();
                        if (downloadAdStatReportBeanList != null) {
                            for (NewDownloadAdStatReportBean reportBean : downloadAdStatReportBeanList) {
                                reportBean.reportDownloadStart();
                                // Each bean has its own outer try, so a failure while building one
                                // bean's event does not stop the reports for the remaining beans.
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // The itemcode lookup has its own try, so a URI without that
                                    // parameter or one that fails to parse only drops
                                    // activitycode, not the whole event.
                                    try {
                                        String itemCore = task.getUri().getQueryParameter("itemcode");
                                        if (!TextUtils.isEmpty(itemCore)) {
                                            jsonObject.put("activitycode", itemCore);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    jsonObject.put("downloaduri", task.getUri());
                                    jsonObject.put("slotId", reportBean.getSlotId());
                                    jsonObject.put("uniqid", reportBean.getUniqid());
                                    jsonObject.put("adId", reportBean.getAdId());
                                    jsonObject.put("adType", reportBean.getAdType());
                                    jsonObject.put("source", reportBean.getSource());
                                    jsonObject.put("adPageType", reportBean.getAdPageType());
                                    jsonObject.put("adConductType", reportBean.getAdConductType());
                                    jsonObject.put("isBtn", reportBean.isBtn());
                                    jsonObject.put("downloader_type", 2);
                                    jsonObject.put("creative_type", reportBean.getCreativeType());
                                    jsonObject.put("render_type", reportBean.getRenderType());
                                    jsonObject.put("qid", reportBean.getQid());
                                    jsonObject.put("sid", reportBean.getSid());
                                    jsonObject.put("adFromType", reportBean.getAdFromType());
                                    jsonObject.put("adSourceFrom", PrefsHelper.getAdSourceFrom());
                                    // The same JSON object is sent both to EventTracker and to
                                    // StatReporter under the same event id.
                                    EventTracker.getInstance().track("native", null,
                                            null, null, "wx_dl_download_start", -1,
                                            null, System.currentTimeMillis(), "wkr2701019", jsonObject);
                                    StatReporter.getInstance().reportCustomEvent(null, null, null,
                                            "wkr2701019", -1, null,
                                            System.currentTimeMillis(), jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // The progress, waiting, pause and remove callbacks only log; they change no state
                // and send no reports.
                @Override
                public void onProgress(long downloadId, long soFarBytes, long totalBytes) {
                    LogUtil.d("hanjiDownload", "onProgress:downloadId=>" + downloadId + "---soFarBytes=>" + soFarBytes + "---totalBytes=>" + totalBytes);
                }

                @Override
                public void onWaiting(long downloadId) {
                    LogUtil.d("hanjiDownload", "onWaiting:downloadId=>" + downloadId);
                }

                @Override
                public void onPause(long downloadId) {
                    LogUtil.d("hanjiDownload", "onPause:downloadId=>" + downloadId);
                }

                // Only status 200 counts as a finished download. Any other status at completion is
                // reported as isSuccess 2, with the status as the message.
                @Override
                public void onComplete(long downloadId) {
                    DownloadAdInfo task = getDownloadTask(downloadId);
                    if (task != null && "apk".equals(task.getFileType())) {
                        LogUtil.i("hanjiDownload", "onComplete:downloadId=>" + downloadId + ";Status=>" + task.getStatus()
                                + ";totalBytes=>" + task.getTotalBytes());
                        List<NewDownloadAdStatReportBean> downloadAdStatReportBeanList = task.getReportBeans();
                        if (task.getStatus() == 200) {
                            if (downloadAdStatReportBeanList != null) {
                                for (NewDownloadAdStatReportBean reportBean : downloadAdStatReportBeanList) {
                                    reportBean.reportDownloadFinish();
                                    reportDownloadResult(task, reportBean, 0, String.valueOf(task.getStatus()));
                                }
                            }
                            // The pending status must be set before install is called, because the
                            // install callbacks read it when they report.
                            setPendingStatus(downloadId, 0);
                            DownloadRecordStore.getInstance(WKRApplication.getInstance()).install(downloadId);
                            // Shows the install reminder for the new download with false as the
                            // second argument; reportInstalledApps passes true for older tasks.
                            InstallReminderHelper.getInstance().showReminder(downloadId, false);
                        } else {
                            // For example, a task that completes with status 150 sends one finish
                            // event per bean with isSuccess 2 and msg "150".
                            if (downloadAdStatReportBeanList != null) {
                                for (NewDownloadAdStatReportBean reportBean : downloadAdStatReportBeanList) {
                                    reportDownloadResult(task, reportBean, 2, String.valueOf(task.getStatus()));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onRemove(long downloadId) {
                    LogUtil.i("hanjiDownload", "onRemove:downloadId=>" + downloadId);
                }

                // Reports a failed download with isSuccess 2 and the throwable's text, or an empty
                // message if no throwable is given, once per report bean of an apk task.
                @Override
                public void onError(long downloadId, Throwable tr) {
                    LogUtil.e("hanjiDownload", "onError:downloadId=>" + downloadId + "---errMsg=>" + (tr==null?"NULL":tr.toString()));
                    DownloadAdInfo task = getDownloadTask(downloadId);
                    if (task != null && "apk".equals(task.getFileType())) {
                        List<NewDownloadAdStatReportBean> downloadAdStatReportBeanList = task.getReportBeans();
                        if (downloadAdStatReportBeanList != null) {
                            for (NewDownloadAdStatReportBean reportBean : downloadAdStatReportBeanList) {
                                reportDownloadResult(task, reportBean, 2, tr==null?"":tr.toString());
                            }
                        }
                    }
                }
            };
        }
        // Both listeners are added on each call; the null guards above only stop the listener
        // objects from being rebuilt.
        DownloadRecordStore.getInstance(WKRApplication.getInstance()).addInstallListener(installListener);
        downloadManager.addListener(downloadListener);

    }

    /**
     * Builds and sends the download-finish event. isSuccess is 0 for a status-200 completion and 2
     * for an error or any other status, and msg carries the status or error text. All exceptions
     * are caught and printed, so reporting never breaks the download callback.
     */
    private void reportDownloadResult(DownloadAdInfo task, NewDownloadAdStatReportBean reportBean, int isSuccess, String msg) {
        try {
            Uri downloadUri = task.getUri();
            JSONObject jsonObject = new JSONObject();
            // The itemcode query parameter is optional, so its lookup is wrapped separately and
            // any other fields are still sent.
            try {
                String itemCore = downloadUri.getQueryParameter("itemcode");
                if (!TextUtils.isEmpty(itemCore)) {
                    jsonObject.put("activitycode", itemCore);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonObject.put("downloaduri", task.getUri());
            jsonObject.put("slotId", reportBean.getSlotId());
            jsonObject.put("isSuccess", isSuccess);
            jsonObject.put("msg", msg);
            jsonObject.put("uniqid", reportBean.getUniqid());
            jsonObject.put("adId", reportBean.getAdId());
            jsonObject.put("adType", reportBean.getAdType());
            jsonObject.put("source", reportBean.getSource());
            jsonObject.put("adPageType", reportBean.getAdPageType());
            jsonObject.put("adConductType", reportBean.getAdConductType());
            jsonObject.put("isBtn", reportBean.isBtn());
            jsonObject.put("downloader_type", 2);
            jsonObject.put("creative_type", reportBean.getCreativeType());
            jsonObject.put("render_type", reportBean.getRenderType());
            jsonObject.put("qid", reportBean.getQid());
            jsonObject.put("sid", reportBean.getSid());
            jsonObject.put("adFromType", reportBean.getAdFromType());
            // The DSP-provided size string is preferred whenever it is non-empty; otherwise the
            // engine's byte count of the task is used, so the totalBytes field may hold either a
            // string or a number.
            if (StringUtils.isEmpty(reportBean.getDspTotalSize())){
                jsonObject.put("totalBytes", task.getTotalBytes());
            } else {
                jsonObject.put("totalBytes", reportBean.getDspTotalSize());
            }
            jsonObject.put("adSourceFrom", PrefsHelper.getAdSourceFrom());
            EventTracker.getInstance().track("native", null,
                    null, null, "wx_dl_download_finish", -1,
                    null, System.currentTimeMillis(), "wkr2701021", jsonObject);
            StatReporter.getInstance().reportCustomEvent(null, null, null,
                    "wkr2701021", -1, null,
                    System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the start-download outcome event for every return path of startDownload except a null
     * ad or material, which returns before any report. The task is null when no existing download
     * was found.
     */
    private void reportTurnPageEvent(DownloadAdInfo task, NewDownloadAdStatReportBean reportBean, int isSuccess, String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            // With a null task, activitycode, downloaduri and totalBytes are left out, and only
            // the ad fields from reportBean are sent.
            if (task != null) {
                Uri downloadUri = task.getUri();
                try {
                    String itemCore = downloadUri.getQueryParameter("itemcode");
                    if (!TextUtils.isEmpty(itemCore)) {
                        jsonObject.put("activitycode", itemCore);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonObject.put("downloaduri", task.getUri());
                if (StringUtils.isEmpty(reportBean.getDspTotalSize())) {
                    jsonObject.put("totalBytes", task.getTotalBytes());
                } else {
                    jsonObject.put("totalBytes", reportBean.getDspTotalSize());
                }
            }
            jsonObject.put("isSuccess", isSuccess);
            jsonObject.put("msg", msg);
            jsonObject.put("slotId", reportBean.getSlotId());
            jsonObject.put("uniqid", reportBean.getUniqid());
            jsonObject.put("qid", reportBean.getQid());
            jsonObject.put("sid", reportBean.getSid());
            jsonObject.put("adId", reportBean.getAdId());
            jsonObject.put("adType", reportBean.getAdType());
            jsonObject.put("source", reportBean.getSource());
            jsonObject.put("adPageType", reportBean.getAdPageType());
            jsonObject.put("adConductType", reportBean.getAdConductType());
            jsonObject.put("isBtn", reportBean.isBtn());
            jsonObject.put("downloader_type", 2);
            jsonObject.put("creative_type", reportBean.getCreativeType());
            jsonObject.put("render_type", reportBean.getRenderType());
            jsonObject.put("adFromType", reportBean.getAdFromType());
            jsonObject.put("adSourceFrom", PrefsHelper.getAdSourceFrom());
            EventTracker.getInstance().track("native", null,
                    null, null, "wx_read_turnpage_event", -1,
                    null, System.currentTimeMillis(), "wkr27010294", jsonObject);
            StatReporter.getInstance().reportCustomEvent(null, null, null,
                    "wkr27010294", -1, null,
                    System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts on the default EventBus so subscribers can react to the install of this download id.
     */
    private void postInstallSuccessEvent(long downloadId) {
        EventBus.getDefault().post(new AdInstallSuccessEven(downloadId));
    }

    /**
     * @param isButtonDownload 是否是按钮下载
     * @return 返回当前下载任务的downloadId, 未发起新的下载时返回-1
     */
    public long startDownload(WFADRespBean.DataBean.AdsBean ad, boolean isButtonDownload) {
        // The default result of -1 is returned on every path that does not enqueue a new request,
        // including the reuse of an already-finished file.
        long downloadId = -1;
        if (ad == null || ad.getMaterial() == null) {
            return downloadId;
        }
        long existDownloadId = -1;
        // Without an MD5 for the chosen source, existDownloadId stays -1, so the ad always goes
        // down the new-download path.
        if (!StringUtils.isEmpty(ad.getRealMd5(isButtonDownload))) {
            existDownloadId = downloadManager.findDownloadIdByMd5(ad.getRealMd5(isButtonDownload));
        }
        final boolean apkExist = existDownloadId!=-1;
        // An earlier download with the same MD5 is never downloaded again. Its state picks the
        // turn-page message: "1" if finished, "2" if installed, 1000 plus its status otherwise, or
        // plain "1000".
        if (apkExist) {
            DownloadAdInfo apkTaskInfo = getDownloadTask(existDownloadId);
            // Finished but not installed: the ad's report bean is attached only the first time
            // this ad object is seen, which is what the adIsDownload flag guards. Then the install
            // is triggered with pending status 1.
            if (apkTaskInfo!=null && apkTaskInfo.getStatus() == 200){
                reportTurnPageEvent(apkTaskInfo, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(1));
                if (!ad.isAdIsDownload()) {
                    ad.setAdIsDownload(true);
                    apkTaskInfo.addReportBean(NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload));
                    updateTask(apkTaskInfo);
                }
                setPendingStatus(existDownloadId, 1);
                DownloadRecordStore.getInstance(WKRApplication.getInstance()).install(existDownloadId);
            } else if (apkTaskInfo!=null && apkTaskInfo.getStatus() == 500){
                ToastUtil.show("已安装，无需重复下载");
                reportTurnPageEvent(apkTaskInfo, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(2));
            } else {
                // For a task still in another state, for example status 150, the message is
                // "1150". If the ad was already flagged or the task lookup returned null, "1000"
                // is sent without attaching a bean.
                if (!ad.isAdIsDownload() && apkTaskInfo!=null){
                    reportTurnPageEvent(apkTaskInfo, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(1000+apkTaskInfo.getStatus()));
                    ad.setAdIsDownload(true);
                    apkTaskInfo.addReportBean(NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload));
                    updateTask(apkTaskInfo);
                } else {
                    reportTurnPageEvent(apkTaskInfo, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(1000));
                }
                ToastUtil.show(R.string.do_not_repeat_downloads);
            }
            return downloadId;
        }else {
            // No earlier file matched, but this ad object was already flagged by an earlier call,
            // so the request is refused with message "5" instead of enqueuing a second copy.
            if (ad.isAdIsDownload()){
                ToastUtil.show(R.string.do_not_repeat_downloads);
                reportTurnPageEvent(null, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(5));
                return downloadId;
            }
            String downloadUrl = null;
            // A button download takes its URL from attach_detail and any other download takes it
            // from material. For the GDT source, either path uses the dstlink of the GDT download
            // response instead of the plain URL.
            if (isButtonDownload) {
                if (ad.isGuangDianTongSource()){
                    if (ad.getAttach_detail().getGDTDownloadRespBean() == null || ad.getAttach_detail().getGDTDownloadRespBean().getData() == null) {
                        AdConductUtil.reportDownloadConduct(ad, 10, true, "下载地址无效，无法下载");
                        ToastUtil.show("下载地址无效，无法下载");
                        reportTurnPageEvent(null, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(3));
                        return downloadId;
                    }
                    // A present GDT response can still carry an empty dstlink; the empty-URL check
                    // below catches it with message "4".
                    downloadUrl = ad.getAttach_detail().getGDTDownloadRespBean().getData().getDstlink();
                }else {
                    //如果BTN下载链接为空，则标记下载失败
                    if (TextUtils.isEmpty(ad.getAttach_detail().getClick_url())) {
                        ToastUtil.show("下载地址无效，无法下载");
                        AdConductUtil.reportDownloadConduct(ad, 10, true, "下载地址无效，无法下载");
                        reportTurnPageEvent(null, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(3));
                        return downloadId;
                    }
                    downloadUrl = ad.getAttach_detail().getClick_url();
                }
            } else {
                if (ad.isGuangDianTongSource()){
                    if (ad.getMaterial().getGDTDownloadRespBean() == null || ad.getMaterial().getGDTDownloadRespBean().getData() == null) {
                        AdConductUtil.reportDownloadConduct(ad, 10, false, "下载地址无效，无法下载");
                        ToastUtil.show("下载地址无效，无法下载");
                        reportTurnPageEvent(null, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(3));
                        return downloadId;
                    }
                    downloadUrl = ad.getMaterial().getGDTDownloadRespBean().getData().getDstlink();
                }else{
                    //下载链接为空
                    if (StringUtils.isEmpty(ad.getMaterial().getDownload_url())) {
                        ToastUtil.show("下载地址无效，无法下载");
                        AdConductUtil.reportDownloadConduct(ad, 10, false, "下载地址无效，无法下载");
                        reportTurnPageEvent(null, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(3));
                        return downloadId;
                    }
                    downloadUrl = ad.getMaterial().getDownload_url();
                }
            }
            // This check can only trigger on the GDT branches, because the other branches have
            // already returned on an empty URL with message "3".
            if (StringUtils.isEmpty(downloadUrl)) {
                reportTurnPageEvent(null, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 1, String.valueOf(4));
                return downloadId;
            }
            DownloadAdRequest request = new DownloadAdRequest(Uri.parse(downloadUrl));
            String fileName = ad.getDownloadFileName();
            // A missing file name falls back to "file.apk", which is used both as the request
            // title and as the file name.
            if (StringUtils.isEmpty(fileName)) {
                fileName = "file.apk";
            }
            request.setTitle(fileName);
            request.setPriority(3);
            // A stored limit of 0 leaves the request without a speed limit.
            int limitSpeed = PrefsHelper.getDownloadSpeedLimit();
            if (limitSpeed != 0) {
                request.setSpeedLimit(limitSpeed);
            }
            request.setFileName(fileName);
            request.setFileType("apk");
            // The ad id and MD5 come from the same source, button or material, as the URL, so
            // later MD5 lookups match this request.
            request.setAdId(isButtonDownload ? ad.getBtnDownloadADID() : ad.getDownloadADID());
            request.setMd5(ad.getRealMd5(isButtonDownload));
            request.setSid(ad.getSid());

            if (ad.getAd_app_info() != null) {
                request.setIconUrl(ad.getAd_app_info().getApp_icon());
            }

            // Serializes a one-element report-bean list into the request. If serialization throws,
            // an empty string is stored and the download still proceeds.
            String reportJson = null;
            try {
                List<NewDownloadAdStatReportBean> list = new ArrayList<>();
                list.add(NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload));
                reportJson = new JsonConverter().toJson(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.setReportJson(StringUtils.isEmpty(reportJson) ? "" : reportJson);
            // The ad is flagged before enqueue, so a second tap on the same ad object is refused
            // by the adIsDownload check above even before an MD5 match exists.
            ad.setAdIsDownload(true);
            // Strips ".apk" for display: a file name of "game.apk" shows "正在下载game".
            ToastUtil.show("正在下载" + fileName.replace(".apk",""));
            reportTurnPageEvent(null, NewDownloadAdStatReportBean.copyAdsCreateBean(ad, isButtonDownload), 0, "");
            // Only this path returns a real id, the one the engine assigns to the new request.
            downloadId = downloadManager.enqueue(request);
        }

        return downloadId;
    }

    /**
     * 判断已存在的apk是否已安装
     */
    @WorkerThread
    public void reportInstalledApps() {
        // Looks for finished apk tasks whose package is now installed on the device, so installs
        // that no listener saw are still reported. Runs on a worker thread because it queries the
        // engine and checks installed packages.
        DownloadStatusQuery query = new DownloadStatusQuery();
        query.setStatus(200);
        query.setFileType("apk");
        query.setMode(2);
        List<DownloadAdInfo> list = getInstance().queryDownloadTasks(query);
        if (list == null || list.isEmpty()) {
            return;
        }
        // The install notification depends on the notify_enable switch; showing it also sets
        // installNotified, which suppresses the per-task reminders further down.
        if (ConfigProvider.getInstance().getConfig().getFun_switch()!=null && ConfigProvider.getInstance().getConfig().getFun_switch().getNotify_enable()==1) {
            installNotified = true;
            NotifyInstallManager.getInstance().notifyInstall(WKRApplication.getInstance());
        }
        for (DownloadAdInfo task : list) {
            if (task == null) {
                continue;
            }
            if (StringUtils.isEmpty(task.getPackageName())) {
                continue;
            }
            String pkgName = task.getPackageName();
            // Tasks without a package name are skipped, since installation can only be detected by
            // package name.
            if (ClickUtils.getInstalledAppInfo(pkgName) != null) {
                List<NewDownloadAdStatReportBean> downloadAdStatReportBeanList = task.getReportBeans();
                if (downloadAdStatReportBeanList != null) {
                    // Read once before the loop because the status is removed right after it.
                    int pendingStatus = getPendingStatus(task.getId());
                    for (NewDownloadAdStatReportBean reportBean : downloadAdStatReportBeanList) {
                        if (reportBean != null) {
                            reportBean.reportInstall();

                            InstallActionHandler installActionHandler = new InstallActionHandler();
                            JSONObject installJsonObject = InstallActionHandler.buildJson(GuideInstallInfoConverter.convert(task));
                            installActionHandler.addAction(installJsonObject,"installcomplete","recall");
                            installActionHandler.reportEvent("fudl_install_suss",installJsonObject,"pullinstallstyle","recall");

                            // The status update sits inside the loop, so it runs once per non-null
                            // bean; the result is the same task stored as 500 each time.
                            task.setStatus(500);
                            updateTask(task);
                            InstallReminderHelper.getInstance().cancelReminder(task.getId());
                        }
                        AdConductUtil.reportInstallResult(reportBean, task.getDestination().toString(), 0, "", pendingStatus);
                    }
                    removePendingStatus(task.getId());
                    postInstallSuccessEvent(task.getId());
                }
            } else {
                // For a task that is not installed, the reminder is shown only while
                // installNotified is false; the first showReminder call that returns false stops
                // reminders for the remaining tasks.
                if (!installNotified && !InstallReminderHelper.getInstance().showReminder(task.getId(), true)) {
                    installNotified = true;
                }
            }

        }
    }

    /**
     * Passes the ids straight to the engine; a call with no arguments passes an empty array.
     */
    public void deleteDownloads(long... downloadId) {
        downloadManager.remove(downloadId);
    }

    /**
     * Query for apk tasks with status 200. An empty result is turned into null, so callers only
     * need to check for null.
     */
    public List<DownloadAdInfo> getFinishedApkTasks() {
        DownloadStatusQuery query = new DownloadStatusQuery();
        query.setStatus(200);
        query.setFileType("apk");
        query.setMode(2);
        List<DownloadAdInfo> list = getInstance().queryDownloadTasks(query);
        return (list==null || list.isEmpty())?null:list;
    }

    /**
     * The finished apks waiting for install, oldest first; null when there are none.
     */
    public List<com.zennora.reader.download.task.model.DownloadAdInfo> getPendingInstallTasks() {
        // Filters the finished apk tasks through DownloadRecordStore.isHandled, and returns null
        // rather than an empty list when none are left.
        List<DownloadAdInfo> list = getFinishedApkTasks();
        if (list == null) {
            return null;
        }
        // A task the outside-install page already dealt with is not offered again in this run.
        List<com.zennora.reader.download.task.model.DownloadAdInfo> pending = new ArrayList<com.zennora.reader.download.task.model.DownloadAdInfo>();
        for (DownloadAdInfo task : list) {
            if (!DownloadRecordStore.getInstance(WKRApplication.getInstance()).isHandled(task.getId())) {
                pending.add(task);
            }
        }
        return pending.isEmpty() ? null : pending;
    }

    /**
     * Installs a finished task; pendingStatus tells the install reports what started it.
     */
    public void installTask(long downloadId, int pendingStatus) {
        // The pending status is stored before install is called, so the install start, failure and
        // result reports carry the caller's value.
        setPendingStatus(downloadId, pendingStatus);
        DownloadRecordStore.getInstance(WKRApplication.getInstance()).install(downloadId);
    }

    /**
     * Returns 0 both when the map is null and when the id has no entry, so callers cannot tell an
     * unset status from a stored 0.
     */
    public synchronized int getPendingStatus(long downloadID) {
        if (pendingStatusMap ==null) {
            return 0;
        }
        return pendingStatusMap.containsKey(downloadID) ? pendingStatusMap.get(downloadID) : 0;
    }

    /**
     * Returns whatever the engine holds for the id; callers in this class handle a null result.
     */
    public DownloadAdInfo getDownloadTask(long downloadId) {
        return downloadManager.getDownloadInfo(downloadId);
    }

    public List<DownloadAdInfo> queryDownloadTasks(DownloadStatusQuery query) {
        return downloadManager.query(query);
    }

    /**
     * 对已下载未安装的apk，触发安装提醒
     */
    public void notifyUninstalledApkToInstall(int stage) {
        // Nothing happens when the function switch is missing or when listen_enable is 1.
        if (ConfigProvider.getInstance().getConfig().getFun_switch()==null || ConfigProvider.getInstance().getConfig().getFun_switch().getListen_enable()==1) {
            return;
        }
        List<DownloadAdInfo> list = getFinishedApkTasks();
        // getFinishedApkTasks returns null for an empty result, so list.get(0) is safe once list
        // is non-null; only the first task gets the reminder.
        if (list!=null && list.get(0) != null) {
            // A limit of 0 turns the reminder off; this is reported with reason "1" and no install
            // is triggered.
            if (PrefsHelper.getInstallReminderLimit() == 0) {
                LogUtil.d("hanji", "getNewDownloadUnInstallToInstall-->配置数量为0 表示关闭");
                AdConductUtil.reportInstallReminder(list.get(0).getReportBeans(), "wkr1430102", 1, String.valueOf(1), stage);
                return;
            }
            //当前时间与上次时间是否为同一天
            if (!DateUtils.isSameDay(PrefsHelper.getInstallReminderTime(), System.currentTimeMillis())) {
                // On the first reminder of a new day, the stored time and count are reset to 0,
                // then set again below to now and 1.
                LogUtil.d("hanji", "getNewDownloadUnInstallToInstall-->不同天则清空计数");
                PrefsHelper.setInstallReminderTime(0L);
                PrefsHelper.setInstallReminderCount(0);
            } else if (DateUtils.isSameDay(PrefsHelper.getInstallReminderTime(), System.currentTimeMillis()) && PrefsHelper.getInstallReminderCount()>=PrefsHelper.getInstallReminderLimit()) {
                //大于每天显示次数，则隐藏，不弹窗
                LogUtil.d("hanji", "getNewDownloadUnInstallToInstall-->同一天，并且数量已尽超过显示频次");
                // For example, with a limit of 3 and three reminders already shown today, the
                // count of 3 meets the limit, so reason "2" is reported and no install is
                // triggered.
                AdConductUtil.reportInstallReminder(list.get(0).getReportBeans(), "wkr1430102", 1, String.valueOf(2), stage);
                return;
            }
            LogUtil.d("hanji", "getNewDownloadUnInstallToInstall-->累计次数="+PrefsHelper.getInstallReminderCount());
            // Records this reminder: the time becomes now and the count goes up by one, so the
            // third reminder of the day stores a count of 3.
            PrefsHelper.setInstallReminderTime(System.currentTimeMillis());
            PrefsHelper.setInstallReminderCount(PrefsHelper.getInstallReminderCount()+1);
            long downloadId = list.get(0).getId();
            // Pending status 4 marks installs started by this reminder in the install reports.
            setPendingStatus(downloadId, 4);
            DownloadRecordStore.getInstance(WKRApplication.getInstance()).install(downloadId);
            AdConductUtil.reportInstallReminder(list.get(0).getReportBeans(), "wkr1430102", 0, "", stage);
        }
    }

    /**
     * 释放监听
     */
    public void release() {
        // Detaches both listeners and empties the status map, then clears the singleton so the
        // next getInstance builds a new manager and registers fresh listeners.
        if (downloadManager != null && downloadListener != null) {
            downloadManager.removeListener(downloadListener);
        }
        DownloadRecordStore.getInstance(WKRApplication.getInstance()).removeInstallListener(installListener);
        pendingStatusMap.clear();
        pendingStatusMap = null;
        downloadListener = null;
        installListener = null;
        // After this, getPendingStatus and removePendingStatus return 0 until setPendingStatus
        // creates a new map.
        instance = null;
    }

    /**
     * Replaces any earlier value for the id, so the most recent install trigger decides what the
     * reports carry.
     */
    public synchronized void setPendingStatus(long downloadID, int eventType) {
        if (pendingStatusMap == null) {
            pendingStatusMap = new HashMap<>();
        }
        pendingStatusMap.put(downloadID, eventType);
    }

    /**
     * Returns the removed value, -1 when the id had no entry, or 0 when the map is null.
     */
    public synchronized int removePendingStatus(long downloadID) {
        if (pendingStatusMap == null) return 0;
        Integer integer = pendingStatusMap.remove(downloadID);
        if (integer == null) return -1;
        return integer;
    }

    /**
     * 删除已过期的下载任务
     */
    @WorkerThread
    public void removeExpiredTasks() {
        // Deletes finished apk tasks whose expire time is before the current time, one engine
        // removal per task. Any exception is printed and ends the pass.
        try {
            long currentTimeMillis = System.currentTimeMillis();
            DownloadStatusQuery query = new DownloadStatusQuery();
            query.setStatus(200);
            query.setFileType("apk");
            query.setMode(2);
            List<DownloadAdInfo> list = getInstance().queryDownloadTasks(query);
            if (list == null || list.isEmpty()) {
                return;
            }
            for (DownloadAdInfo task : list) {
                // An expire time of 0 is always earlier than now, so such a task is deleted on the
                // first pass.
                if (task.getExpireTime() < currentTimeMillis) {
                    deleteDownloads(task.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null tasks are ignored; others are written back through the engine so later lookups see the
     * new status and report beans.
     */
    public void updateTask(DownloadAdInfo task) {
        if (task == null) {
            return;
        }
        downloadManager.update(task);
    }
}
