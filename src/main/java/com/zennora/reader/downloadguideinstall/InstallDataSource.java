package com.zennora.reader.downloadguideinstall;

import android.content.Context;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.core.callback.AdCallback;
import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.download.engine.model.DownloadAdInfo;
import com.zennora.reader.downloadguideinstall.core.GuideInstallInfoConverter;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded apks that are still to install: finished downloads whose file is there and
 * whose package is not installed. The list is read off the main thread and handed to the
 * callback as run(0, source, list).
 */
public class InstallDataSource {

    public void fetchPackages(Context context, final String source, final AdCallback callback) {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<GuideInstallInfoBean> result = new ArrayList<>();
                try {
                    List<DownloadAdInfo> tasks = AdDownloadManager.getInstance().getFinishedApkTasks();
                    if (tasks != null) {
                        for (DownloadAdInfo task : tasks) {
                            if (task == null || StringUtils.isEmpty(task.getFilePath()) || !new File(task.getFilePath()).exists()) {
                                continue;
                            }
                            if (!StringUtils.isEmpty(task.getPackageName()) && ClickUtils.getInstalledAppInfo(task.getPackageName()) != null) {
                                continue;
                            }
                            result.add(GuideInstallInfoConverter.convert(task));
                        }
                    }
                } catch (Exception e) {
                    GuideInstallLogger.logException(e);
                }
                callback.run(0, source, result);
            }
        });
    }
}
