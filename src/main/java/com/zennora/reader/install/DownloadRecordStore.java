package com.zennora.reader.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zennora.reader.download.engine.DownloadEngine;
import com.zennora.reader.download.engine.model.DownloadAdInfo;
import com.zennora.reader.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Installs downloaded apps: opens the system installer for a finished download and tells the
 * listeners when it starts, fails, or the app's package appears.
 */
public class DownloadRecordStore {

    private static DownloadRecordStore instance;

    private final Context context;
    private final List<InstallListener> listeners = new ArrayList<>();
    private final Map<String, DownloadAdInfo> pendingByPackage = new HashMap<>();
    private final Set<Long> handled = new HashSet<>();

    private DownloadRecordStore(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                if (data != null) {
                    onPackageAdded(data.getSchemeSpecificPart());
                }
            }
        }, filter);
    }

    public static synchronized DownloadRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadRecordStore(context);
        }
        return instance;
    }

    public synchronized void addInstallListener(InstallListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeInstallListener(InstallListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<InstallListener> listeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Opens the installer for the download's file.
     */
    public void install(long downloadId) {
        DownloadAdInfo task = DownloadEngine.getInstance().getDownloadInfo(downloadId);
        if (task == null) {
            return;
        }
        Uri destination = task.getDestination();
        File file = destination == null || destination.getPath() == null ? null : new File(destination.getPath());
        if (file == null || !file.isFile()) {
            for (InstallListener listener : listeners()) {
                listener.onInstallFailed(task, -1, "file missing");
            }
            return;
        }
        if (!StringUtils.isEmpty(task.getPackageName())) {
            synchronized (this) {
                pendingByPackage.put(task.getPackageName(), task);
            }
        }
        for (InstallListener listener : listeners()) {
            listener.onInstallStart(task);
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            for (InstallListener listener : listeners()) {
                listener.onInstallFailed(task, -2, String.valueOf(e.getMessage()));
            }
        }
    }

    private void onPackageAdded(String packageName) {
        DownloadAdInfo task;
        synchronized (this) {
            task = pendingByPackage.remove(packageName);
        }
        if (task != null) {
            for (InstallListener listener : listeners()) {
                listener.onInstallSuccess(task, 0);
            }
        }
    }

    /**
     * The outside-install page dealt with this task; it is not offered again in this run.
     */
    public synchronized void markHandled(long taskId) {
        handled.add(taskId);
    }

    /**
     * Whether the outside-install page already dealt with this task in this run.
     */
    public synchronized boolean isHandled(long taskId) {
        return handled.contains(taskId);
    }
}
