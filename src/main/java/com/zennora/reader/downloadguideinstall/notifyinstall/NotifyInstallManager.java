package com.zennora.reader.downloadguideinstall.notifyinstall;

import android.content.Context;

import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.download.engine.model.DownloadAdInfo;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.InstallReminderHelper;
import com.zennora.reader.util.StringUtils;

import java.util.List;

/**
 * Reminds of every finished apk download that is not installed with a notification.
 */
public class NotifyInstallManager {
    private static NotifyInstallManager instance;

    public static synchronized NotifyInstallManager getInstance() {
        if (instance == null) {
            instance = new NotifyInstallManager();
        }
        return instance;
    }

    public void notifyInstall(Context context) {
        List<DownloadAdInfo> tasks = AdDownloadManager.getInstance().getFinishedApkTasks();
        if (tasks == null) {
            return;
        }
        for (DownloadAdInfo task : tasks) {
            if (task == null) {
                continue;
            }
            if (!StringUtils.isEmpty(task.getPackageName()) && ClickUtils.getInstalledAppInfo(task.getPackageName()) != null) {
                continue;
            }
            InstallReminderHelper.getInstance().showReminder(task.getId(), false);
        }
    }
}
