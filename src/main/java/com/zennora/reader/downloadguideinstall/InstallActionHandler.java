package com.zennora.reader.downloadguideinstall;

import android.content.Context;

import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.downloadguideinstall.backend.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the install of a downloaded apk and builds the guided install's report data.
 */
public class InstallActionHandler {
    /**
     * The pending status that tags installs started from the guide.
     */
    public static final int PENDING_STATUS_GUIDE = 5;

    public void install(Context context, GuideInstallInfoBean info, String source) {
        if (info == null) {
            return;
        }
        JSONObject json = buildJson(info);
        addAction(json, "installstart", source);
        reportEvent("fudl_install_start", json, "pullinstallstyle", source);
        AdDownloadManager.getInstance().installTask(info.getDownlaodId(), PENDING_STATUS_GUIDE);
    }

    public static JSONObject buildJson(GuideInstallInfoBean info) {
        JSONObject json = new JSONObject();
        if (info == null) {
            return json;
        }
        try {
            json.put("downloadid", info.getDownlaodId());
            json.put("appname", info.getAppName());
            json.put("pkg", info.getPackageName());
            json.put("adid", info.getAdId());
        } catch (JSONException e) {
            GuideInstallLogger.logException(e);
        }
        return json;
    }

    public static JSONObject buildReportJson(GuideInstallInfoBean info) {
        JSONObject json = buildJson(info);
        try {
            json.put("apkpath", info != null ? info.getApkPath() : "");
        } catch (JSONException e) {
            GuideInstallLogger.logException(e);
        }
        return json;
    }

    public void addAction(JSONObject json, String action, String source) {
        try {
            json.put("action", action);
            json.put("source", source);
        } catch (JSONException e) {
            GuideInstallLogger.logException(e);
        }
    }

    public void reportEvent(String eventCode, JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            GuideInstallLogger.logException(e);
        }
        StatsReporter.reportJson(eventCode, json);
    }
}
