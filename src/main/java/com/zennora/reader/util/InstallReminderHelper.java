package com.zennora.reader.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.download.engine.DownloadEngine;
import com.zennora.reader.download.engine.model.DownloadAdInfo;

import java.io.File;

/**
 * A notification that reminds to install a downloaded app; tapping it opens the installer.
 */
public class InstallReminderHelper {
    private static final InstallReminderHelper INSTANCE = new InstallReminderHelper();

    private static final String CHANNEL = "install_reminder";

    private static final String CHANNEL_HIGH = "install_reminder_high";

    public static InstallReminderHelper getInstance() {
        return INSTANCE;
    }

    private NotificationManager manager() {
        return (NotificationManager) WKRApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the reminder for a download of the app's download engine that finished; false when
     * the download has no file. highPriority makes it pop up.
     */
    public boolean showReminder(long downloadId, boolean highPriority) {
        Context context = WKRApplication.getInstance();
        DownloadAdInfo task = DownloadEngine.getInstance().getDownloadInfo(downloadId);
        Uri destination = task == null ? null : task.getDestination();
        File apk = destination == null || destination.getPath() == null ? null : new File(destination.getPath());
        NotificationManager manager = manager();
        if (apk == null || !apk.isFile() || manager == null) {
            return false;
        }
        Uri file = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        String channel = highPriority ? CHANNEL_HIGH : CHANNEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, "Install",
                    highPriority ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(file, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, (int) downloadId, install,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("下载完成")
                .setContentText("点击安装")
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setPriority(highPriority ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        manager.notify((int) downloadId, builder.build());
        return true;
    }

    public void cancelReminder(long downloadId) {
        NotificationManager manager = manager();
        if (manager != null) {
            manager.cancel((int) downloadId);
        }
    }
}
