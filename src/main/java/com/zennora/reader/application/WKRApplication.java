package com.zennora.reader.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.open.sec.EventTrigger;
import com.zennora.openapi.common.WKCommon;
import com.zennora.reader.activity.AppOutsideInstallActivity;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.download.task.model.DownloadAdInfo;
import com.zennora.reader.event.AuthAutoEvent;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.GuardPushFeedRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the app-wide state the screens and managers share and sets up at launch
 * what they expect ready (the router, the thread pools, the open-platform identity from the
 * app's strings, the risk module once the privacy policy is agreed).
 */
public class WKRApplication extends Application {

    private static final String PREFS_NAME = "wkr_app";
    private static final String KEY_INSTALLED = "installed";
    private static final String KEY_NEW_USER = "new_user";

    private static WKRApplication instance;

    /** Set to 1 once the server has detected the user's sex preference. */
    public static int sLaunchCount = 0;

    /** Id of the charge order whose result the pay screens are waiting for. */
    public long mStartTimestamp = -1;
    /** Same as mStartTimestamp, for the sign-in charge. */
    public long chargeOrderId = -1;
    /** Id and source of the local book opened last. */
    public int mWxStatus = -1;
    public int mUserType = 0;
    public boolean mSplashFlagB = false;
    public boolean mInitDone = false;

    private Handler mainHandler;
    private ExecutorService threadPool;
    private ExecutorService backgroundExecutor;
    private long appStartTime;
    private boolean newInstall;
    private boolean pushMaster;
    private volatile int authStatus = 0;
    private volatile AuthRespBean authResp;
    private int initialStatus;
    private GuardPushFeedRespBean.DataBean guardPushFeed;
    private String clipText;
    private String jumpCoverListUrl;
    private int openBookId = -1;
    private String openBookIdStr;
    private String currentPageCode;
    private Activity pushStrongRemindActivity;
    private Activity outsideInstallActivity;
    private boolean pullOpen;
    private boolean notificationOpen;
    private boolean canPullApp;
    private boolean pullAppLocked;
    private boolean signedToday;
    private boolean accountRefreshed;
    private boolean needBoreBroadcast;
    private boolean showSplashAd;
    private boolean splashShown;
    private int userType = 0;
    private int agreementCheckMode = 0;
    private int privacyStatus = 0;

    public static WKRApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appStartTime = System.currentTimeMillis();
        mainHandler = new Handler(Looper.getMainLooper());
        threadPool = Executors.newFixedThreadPool(4);
        backgroundExecutor = Executors.newFixedThreadPool(1);
        // The work dirs (books, chapter files) are found on the disk, off the main thread.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                StoragePaths.initWorkDirs(false);
            }
        });
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        newInstall = !prefs.getBoolean(KEY_INSTALLED, false);
        if (newInstall) {
            prefs.edit().putBoolean(KEY_INSTALLED, true).apply();
        }
        pushMaster = isMainProcess();
        ARouter.init(this);
        WKCommon.getInstance().init(getString(R.string.wk_sec_app_id), getString(R.string.wk_sec_md5_key),
                getString(R.string.wk_sec_aes_key), getString(R.string.wk_sec_aes_iv), getString(R.string.wk_sec_config_url));
        if (ReaderConfig.isPrivacyAgreed()) {
            onPrivacyAgreed(null);
        }
        if (pushMaster) {
            ActivityLifecycleManager.getInstance(this).register(new ActivityLifecycleManager.ActivityLifecycleCallback() {
                @Override
                public void onForeground(Activity activity) {
                }

                @Override
                public void onBackground(Activity activity) {
                    offerOutsideInstall();
                }
            });
        }
    }

    /**
     * Leaving the app with downloaded apps not installed yet offers their install from outside the
     * app, as many times a day as the server allows.
     */
    private void offerOutsideInstall() {
        List<DownloadAdInfo> tasks = AdDownloadManager.getInstance().getPendingInstallTasks();
        if (tasks == null || tasks.isEmpty() || outsideInstallActivity != null) {
            return;
        }
        int shownToday = DateUtils.isToday(PrefsHelper.getOutsideInstallGoInstallDayTimes()) ? PrefsHelper.getOutsideInstallGoInstallDayCount() : 0;
        if (shownToday >= PrefsHelper.getOutsideInstallGoInstallCount()) {
            return;
        }
        // The page counts itself; a new day starts from none.
        PrefsHelper.setOutsideInstallGoInstallDayCount(shownToday);
        startActivity(new Intent(this, AppOutsideInstallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The user has agreed to the privacy policy: device information may be collected from now on,
     * and the risk module starts (in the main process), told of the activity the user agreed on.
     */
    public void onPrivacyAgreed(Activity resumed) {
        privacyStatus = 1;
        if (pushMaster) {
            EventTrigger.start(this, resumed);
        }
    }

    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return getPackageName().equals(process.processName);
                }
            }
        }
        return true;
    }

    public static boolean canCollectDeviceInfo() {
        return instance != null && instance.getPrivacyStatus() == 1;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /** A single thread, so the reader's loads run in the order they were posted. */
    public ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public boolean isNewInstall() {
        return newInstall;
    }

    /** True in the app's main process, the one that shows the screens. */
    public boolean isPushMaster() {
        return pushMaster;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    /**
     * Keeps the last auth answer: status 2 when it succeeded; a failed one leaves the status for the
     * retry. Either way the pages waiting for the start's auth learn how it went.
     */
    public void onAuthResult(AuthRespBean response) {
        if (response == null) {
            return;
        }
        if (response.getCode() == 0) {
            authResp = response;
            authStatus = 2;
        }
        EventBus.getDefault().post(new AuthAutoEvent(response.getCode() == 0));
    }

    public AuthRespBean getAuthResp() {
        return authResp;
    }

    public boolean isNeedAuthAutoFlag() {
        return authStatus != 2;
    }

    public void onInitialStatusChanged(int status) {
        initialStatus = status;
    }

    public void handleGuardPushFeed(GuardPushFeedRespBean.DataBean data) {
        guardPushFeed = data;
    }

    public void reportAuthError(String itemCode, int step, String message) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("msg", message);
            reportAuthStepWithJson(itemCode, step, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportAuthStepWithJson(String itemCode, int step, JSONObject extra) {
        try {
            JSONObject ext = extra == null ? new JSONObject() : extra;
            ext.put("step", step);
            ext.put("new_install", newInstall ? 1 : 0);
            ext.put("duration", System.currentTimeMillis() - appStartTime);
            EventTracker.getInstance().track("native", null, null, null, "wx_auth_auto_step_event", -1, null,
                    System.currentTimeMillis(), itemCode, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Text on the clipboard at the first call, read once. */
    public String getClipText() {
        if (clipText == null) {
            clipText = "";
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                clipText = clip.getItemAt(0).getText().toString();
            }
        }
        return clipText;
    }

    public String getJumpCoverListUrl() {
        return jumpCoverListUrl;
    }

    public void setJumpCoverListUrl(String url) {
        jumpCoverListUrl = url;
    }

    public int getOpenBookId() {
        return openBookId;
    }

    public void setOpenBookId(int bookId) {
        openBookId = bookId;
    }

    public String getOpenBookIdStr() {
        return openBookIdStr;
    }

    public void setOpenBookIdStr(String bookId) {
        openBookIdStr = bookId;
    }

    public String getChannelId() {
        return openBookIdStr;
    }

    public String getCurrentPageCode() {
        return currentPageCode;
    }

    public void setCurrentPageCode(String pageCode) {
        currentPageCode = pageCode;
    }

    public Activity getPushStrongRemindActivity() {
        return pushStrongRemindActivity;
    }

    public void setPushStrongRemindActivity(Activity activity) {
        pushStrongRemindActivity = activity;
    }

    public Activity getOutsideInstallActivity() {
        return outsideInstallActivity;
    }

    public void setOutsideInstallActivity(Activity activity) {
        outsideInstallActivity = activity;
    }

    /** True when another app opened this one through a link. */
    public boolean isPullOpen() {
        return pullOpen;
    }

    public void setPullOpen(boolean pullOpen) {
        this.pullOpen = pullOpen;
    }

    /** True when the app was opened from a notification. */
    public boolean hasNotification() {
        return notificationOpen;
    }

    public void setNotificationOpen(boolean notificationOpen) {
        this.notificationOpen = notificationOpen;
    }

    /** No splash ad is shown here. */
    public boolean isShowSplashAd() {
        return showSplashAd;
    }

    /** True once the first screen has been shown. */
    public boolean isShowSplashFlag() {
        return splashShown;
    }

    public void setShowSplashFlag(boolean shown) {
        splashShown = shown;
    }

    public boolean isShelfAdEnabled() {
        return authResp != null;
    }

    public boolean isCanPullApp() {
        return canPullApp;
    }

    public void setCanPullApp(boolean canPullApp) {
        this.canPullApp = canPullApp;
    }

    public boolean isPullAppLocked() {
        return pullAppLocked;
    }

    public void setPullAppLocked(boolean locked) {
        pullAppLocked = locked;
    }

    public boolean isSignedInToday() {
        return signedToday;
    }

    public void setSignedToday(boolean signed) {
        signedToday = signed;
    }

    public void setAccountRefreshed(boolean refreshed) {
        accountRefreshed = refreshed;
    }

    public boolean isNeedBoreBroadcast() {
        return needBoreBroadcast;
    }

    public void setNeedBoreBroadcast(boolean need) {
        needBoreBroadcast = need;
    }

    /** The new-user flag of the first auth, kept across launches. */
    public boolean hasNewUserFlag() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(KEY_NEW_USER);
    }

    public void setNewUserFlag(boolean isNew) {
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_NEW_USER, isNew).apply();
    }

    public int getUserType() {
        return userType;
    }

    public int getAgreementCheckMode() {
        return agreementCheckMode;
    }

    public int getPrivacyStatus() {
        return privacyStatus;
    }
}
