/*
 * Static helpers for the install prompt. They read integer settings from ConfigProvider's
 * installopt_singout section, falling back to defaults when the section is missing or reading
 * throws. They keep the last show time ("xtdate") and per-download pop counts ("xttime", a JSON
 * object) in the "installopt" shared preferences. They also load an icon from an APK file and
 * route logs and events to GuideInstallLogger and StatsReporter.
 */
package com.zennora.reader.downloadguideinstall.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.zennora.reader.downloadguideinstall.GuideInstallLogger;
import com.zennora.reader.downloadguideinstall.backend.ConfigProvider;
import com.zennora.reader.downloadguideinstall.backend.StatsReporter;

public class GuideInstallUtils {
    /**
     * The APK is read but not installed, so both source paths are pointed at the file for loadIcon
     * to find its resources. Returns null when the file cannot be parsed or decoding runs out of
     * memory.
     */
    public static Drawable loadAppIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
         
        return null;
    }

    public static int getAppShowTime() {
        // The default of 10 stays when the section is null or when any call in the chain throws,
        // for example a null config.
        int count = 10;

        try {
            if (ConfigProvider.getInstance().getConfig().getInstallopt_singout() != null) {
                count = ConfigProvider.getInstance().getConfig().getInstallopt_singout().getAppshowtime();
                logDebug("Get config of app-show-time  is " + count);
            }
        } catch (Exception e) {
            GuideInstallLogger.logException(e);
        }

        logDebug("Get config of app-show-time finally is " + count);
        return count;
    }

    public static int getForceTime() {
        // Seconds, defaulting to 3. ForceCountdown delivers one more tick than this number,
        // because it also counts 0.
        int time = 3;

        try {
            if (ConfigProvider.getInstance().getConfig().getInstallopt_singout() != null) {
                time = ConfigProvider.getInstance().getConfig().getInstallopt_singout().getForcetime();
                logDebug("Get config of forcetime  is " + time);
            }
        } catch (Exception e) {
            GuideInstallLogger.logException(e);
        }

        logDebug("Get config of forcetime finally is " + time);
        return time;
    }

    private static long getLongPref(String key, long defaultValue, Context ctx) {
        // Every accessor opens the same file with the same flags, so the reads see what the put
        // helpers stored.
        SharedPreferences sp = ctx.getSharedPreferences("installopt", Context.MODE_PRIVATE | Context
                .MODE_MULTI_PROCESS);
        return sp.getLong(key, defaultValue);
    }

    public static int getQuitIntervalMs() {
        int count = 1;

        try {
            if (ConfigProvider.getInstance().getConfig().getInstallopt_singout() != null) {
                count = ConfigProvider.getInstance().getConfig().getInstallopt_singout().getQuitinterval();
                logDebug("Get config of quit interval is " + count);
            }
        } catch (Exception e) {
            GuideInstallLogger.logException(e);
        }

        logDebug("Get config of quit interval finally is " + count);
        // Config is in minutes: the default of 1 gives 60000 ms. The multiplication is done in
        // int, so it holds only up to 35791 minutes before wrapping.
        return count * 60 * 1000;
    }

    public static long getLastShowDate(Context ctx) {
        // Returns 0 when nothing has been saved, which isTimeToShow takes as never shown.
        return getLongPref("xtdate", 0, ctx);
    }

    /**
     * The stored string is a JSON object keyed by download id. For {"42":2}, id "42" gives 2.
     * optInt returns 0 for an id not present, and malformed JSON is logged and also gives 0.
     */
    public static int getPopTimes(String downloadId, Context ctx) {
        int times = 0;
        String sJson = getStringPref("xttime", "", ctx);
        logDebug("Get pop times in SP json = " + sJson);
        try {
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(sJson)) {
                jsonObject = new JSONObject(sJson);
            } else {
                jsonObject = new JSONObject();
            }

            times = jsonObject.optInt(downloadId);
        } catch (JSONException e) {
            GuideInstallLogger.logException(e);
        }
        return times;
    }

    private static String getStringPref(String key, String defaultValue, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("installopt", Context.MODE_PRIVATE | Context
                .MODE_MULTI_PROCESS);
        return sp.getString(key, defaultValue);
    }

    public static boolean isForceSwitchOn() {
        // Defaults to on. Only the exact value 1 counts as on.
        int forceSwitch = 1;

        try {
            if (ConfigProvider.getInstance().getConfig().getInstallopt_singout() != null) {
                forceSwitch = ConfigProvider.getInstance().getConfig().getInstallopt_singout().getForceswitch();
                logDebug("Get config of forceswitch  is " + forceSwitch);
            }
        } catch (Exception e) {
            GuideInstallLogger.logException(e);
        }

        logDebug("Get config of forceswitch finally is " + forceSwitch);
        return forceSwitch == 1;
    }

    public static void logDebug(String msg) {
        GuideInstallLogger.log("xtinstall " + msg);
    }

    private static void putLongPref(String key, long value, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("installopt", Context.MODE_PRIVATE | Context
                .MODE_MULTI_PROCESS);
        // commit() writes synchronously, so the value is on disk before the caller goes on; its
        // result is ignored.
        sp.edit().putLong(key, value).commit();
    }

    private static void putStringPref(String key, String value, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("installopt", Context.MODE_PRIVATE | Context
                .MODE_MULTI_PROCESS);
        sp.edit().putString(key, value).commit();
    }

    public static void logAndReport(String msg) {
        logDebug(msg);
        StatsReporter.reportLog(msg);
    }

    /**
     * Logs only when json is present but forwards the event to StatsReporter even when json is
     * null.
     */
    public static void reportEvent(String eventCode, JSONObject json) {
        if (json != null) {
            logDebug(eventCode + " json : " + json.toString());
        }

        StatsReporter.reportJson(eventCode, json);
    }

    public static void saveShowDate(Context ctx) {
        long now = System.currentTimeMillis();
        logDebug("Update show date in SP value = " + new Date(now));
        putLongPref("xtdate", now, ctx);
    }

    /**
     * Rewrites the whole JSON object: {"42":2} becomes {"42":3}, and an id not yet present starts
     * at 1. If the stored text fails to parse, the exception is logged and nothing is written.
     */
    public static void incrementPopTimes(String downloadId, Context ctx) {
        String sJson = getStringPref("xttime", "", ctx);
        logDebug("Get pop times in SP json = " + sJson);
        try {
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(sJson)) {
                jsonObject = new JSONObject(sJson);
            } else {
                jsonObject = new JSONObject();
            }

            int times = jsonObject.optInt(downloadId);
            jsonObject.put(downloadId, ++times);

            logDebug("Update pop times in SP json = " + jsonObject.toString());

            putStringPref("xttime", jsonObject.toString(), ctx);
        } catch (JSONException e) {
            GuideInstallLogger.logException(e);
        }
    }
}
