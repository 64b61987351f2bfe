package com.zennora.reader.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Click throttling, and the facts about installed apps and this device that clicks and reports
 * need.
 */
public class ClickUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static final long FAST_DOUBLE_CLICK_INTERVAL = 800;

    private static long lastClickTime;
    private static int lastClickId;
    private static long lastDoubleClickTime;

    private static final String KEY_ONE_ID = "key_one_id";

    /**
     * True when the previous click came less than 500 ms ago; the click counts either way.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        lastClickId = 0;
        return fast;
    }

    /**
     * The same for one view: a click on another view is never fast.
     */
    public static synchronized boolean isFastClick(int viewId, long interval) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastClickId && now - lastClickTime < interval;
        lastClickTime = now;
        lastClickId = viewId;
        return fast;
    }

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastDoubleClickTime < FAST_DOUBLE_CLICK_INTERVAL;
        lastDoubleClickTime = now;
        return fast;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return isAppInstalled(WKRApplication.getInstance(), packageName);
    }

    public static PackageInfo getInstalledAppInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return WKRApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether some installed app handles the uri.
     */
    public static boolean canOpenScheme(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean canOpenDeepLink(String uri) {
        return canOpenScheme(WKRApplication.getInstance(), uri);
    }

    /**
     * Package names of the user-installed apps (system apps left out).
     */
    public static ArrayList<String> getAppList() {
        ArrayList<String> packages = new ArrayList<>();
        List<ApplicationInfo> apps = WKRApplication.getInstance().getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(app.packageName);
            }
        }
        return packages;
    }

    /**
     * A random id made on the first call and kept in the preferences: the same for the life of
     * the install.
     */
    public static synchronized String getOneId() {
        String oneId = (String) PrefsHelper.readPref(WKRApplication.getInstance(), KEY_ONE_ID, "");
        if (TextUtils.isEmpty(oneId)) {
            oneId = UUID.randomUUID().toString().replace("-", "");
            PrefsHelper.writePref(WKRApplication.getInstance(), KEY_ONE_ID, oneId);
        }
        return oneId;
    }

    /**
     * A new key for each ad request, so the ad server can drop repeated deliveries.
     */
    public static String getDedupKey() {
        return getOneId() + "_" + System.currentTimeMillis();
    }

    /**
     * The system locale as a BCP-47 tag such as "zh-CN".
     */
    public static String getLanguageTag() {
        Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Whether the activity with this simple class name is the top of the app's task; the given
     * activity's own class counts first.
     */
    public static boolean isCurrentActivity(String simpleName, Activity activity) {
        if (activity == null || TextUtils.isEmpty(simpleName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).getTaskInfo().topActivity != null) {
                String top = tasks.get(0).getTaskInfo().topActivity.getClassName();
                return top.endsWith("." + simpleName);
            }
        }
        return simpleName.equals(activity.getClass().getSimpleName()) && !activity.isFinishing();
    }
}
