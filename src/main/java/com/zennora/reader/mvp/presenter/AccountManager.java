/*
 * Runs the app's account, device-auth, payment, VIP, sign-in and reward requests through
 * AccountService and turns their results into stored user state and bus events. Most public
 * methods hand one request to runOnBackground, turn a code-0 answer that carries no data into -1,
 * set a tag so the waiting screen can pick out its answer, and post it. deviceAuth and
 * applyAccountInfo write the user's identity. The first stores the auth payload and schedules
 * retries on failure; the second merges account data, detects a switched user and resets per-user
 * state. Order checks and sign checks poll briefly before posting, and balances, end times and
 * server-time offsets are kept through UserManager and ServerTimeManager.
 */
package com.zennora.reader.mvp.presenter;

import com.zennora.reader.util.UserManager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.inno.innosdk.pb.AntiMain;
import com.zennora.data.open.WKData;
import com.zennora.data.open.WKDataExt;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.config.AppConfig;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.config.ConstantHelper;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.TokenPreferences;
import com.zennora.reader.config.User;
import com.zennora.reader.config.WalletManager;
import com.zennora.reader.constant.VipStatus;
import com.zennora.reader.database.model.BookConsumeReportModel;
import com.zennora.reader.db.AccountDbHelper;
import com.zennora.reader.db.BookConsumeDbHelper;
import com.zennora.reader.db.ReadHistoryDbHelper;
import com.zennora.reader.engine.ad.manager.AdConsumeManager;
import com.zennora.reader.event.AuthSuccessEvent;
import com.zennora.reader.event.BalanceChangedEvent;
import com.zennora.reader.event.BaseEvent;
import com.zennora.reader.event.EarnOnlineOpenChangedEvent;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.OpenBookDetailEvent;
import com.zennora.reader.event.OpenBookEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.RefreshRecommendEven;
import com.zennora.reader.event.SexChangeEevnt;
import com.zennora.reader.event.TimeSubscribeChangeEvent;
import com.zennora.reader.event.UserAccountSwitchEvent;
import com.zennora.reader.event.UserChangedUpdatedEvent;
import com.zennora.reader.event.UserLevelChangedEvent;
import com.zennora.reader.event.UserSwitchEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.localpush.PushStrongRemindActivity;
import com.zennora.reader.lock.BookLockHelper;
import com.zennora.reader.mvp.model.EarnOnlineInfoBean;
import com.zennora.reader.mvp.model.EnjoyReadInfo;
import com.zennora.reader.mvp.model.ReqBean.AccountLoginReqBean;
import com.zennora.reader.mvp.model.ReqBean.AuthReqBean;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.AvatarListRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookLockRecRespBean;
import com.zennora.reader.mvp.model.RespBean.BookSexRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeIncentiveCouponRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.GainReadTimeRewardRespBean;
import com.zennora.reader.mvp.model.RespBean.GetCouponRespBean;
import com.zennora.reader.mvp.model.RespBean.GiftRewardRespBean;
import com.zennora.reader.mvp.model.RespBean.GuardPushFeedRespBean;
import com.zennora.reader.mvp.model.RespBean.NickNameRespBean;
import com.zennora.reader.mvp.model.RespBean.NicknameListRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean;
import com.zennora.reader.mvp.model.RespBean.ReaderPerferenceResp;
import com.zennora.reader.mvp.model.RespBean.SetReaderPerferenceResp;
import com.zennora.reader.mvp.model.RespBean.SexDetectIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInRecommendBooksRespBean;
import com.zennora.reader.mvp.model.RespBean.TimeSubscribeBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.TreasureBowlRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.WithDrawRespBean;
import com.zennora.reader.mvp.model.TimeSubscribeInfoBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.network.service.StatService;
import com.zennora.reader.notify.NotifyHelper;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.ActionTracker;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.AuthConfigStore;
import com.zennora.reader.util.AuthFlagHelper;
import com.zennora.reader.util.ChargeState;
import com.zennora.reader.util.ChargeTaskManager;
import com.zennora.reader.util.DeviceIdUtils;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.FeatureConfig;
import com.zennora.reader.util.FileSizeUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.lock.BookLockHelper;
import com.zennora.reader.util.RequestThrottle;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.SignInHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.TokenSyncHelper;
import com.zennora.reader.util.UserInfoCache;
import com.zennora.reader.wxfeedad.WxFeedAdManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance, because the constructor is private. The fields below are
 * shared by the auth retry path and by the VIP price lookup.
 */
public class AccountManager extends BasePresenter {
    /**
     * Created on first use by getInstance under the class lock.
     */
    private static AccountManager instance;
    /**
     * The retry task scheduled by startAuthRetry. deviceAuth cancels it after an auth that returns
     * a device id.
     */
    private AuthRetryTask authRetryTask;
    /**
     * Counts the authDevice calls made by AuthRetryTask, which stops at 10. It lives on the
     * manager, not on the task, and nothing in this class resets it, so the 10 attempts are shared
     * by every run of the task in the process.
     */
    private int retryCount;
    /**
     * A one-thread scheduler created by startAuthRetry. AuthRetryTask shuts it down when it is
     * cancelled or when its retries are done.
     */
    private ScheduledThreadPoolExecutor scheduler;
    /**
     * Set by startAuthRetry and never set back to false in this class, so only the first call in
     * the process schedules retries.
     */
    private AtomicBoolean pollStarted = new AtomicBoolean(false);

    private AccountManager() {
    }

    /**
     * Returns the auth response the application kept, but only when that response succeeded (code
     * 0) and carries data. deviceAuth falls back to it when a fresh auth comes back without a
     * usable device id.
     */
    private AuthRespBean getCachedAuth() {
        AuthRespBean cachedAuth = WKRApplication.getInstance().getAuthResp();
        if (cachedAuth != null && cachedAuth.getCode() == 0 && cachedAuth.hasData()) {
            return cachedAuth;
        } else {
            return null;
        }
    }

    /**
     * Merges a server account payload into stored user state. It returns false only when the
     * payload has no id, and then nothing is written. The old id, balance, total charge and
     * earn-online flag are read before saveAccountJson, so the later comparisons see the values
     * from before the merge. refreshConfig forces a config request even when the user did not
     * change; login and logout pass true.
     */
    private boolean applyAccountInfo(AccountInfoRespBean.DataBean data, boolean refreshConfig) {
        String userId = data.getId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The account id is also handed to WKData as its device id. Any exception there is ignored
        // so the merge continues.
        try {
            WKData.setAppDeviceId(userId);
        } catch (Exception e) {
        }

        String union = data.getUnion();
        ReaderConfig2.getInstance().setNewUserRegisterTime(data.getRegister_time());
        boolean userChanged = false;
        String oldUserId = User.getInstance().getAccount().id;
        int oldBalance = User.getInstance().getBalance();
        int oldTotalCharge = User.getInstance().getAccount().total_charge;
        EarnOnlineInfoBean earnOnlineInfoBean = User.getInstance().getAccount().earn_online_info;
        boolean oldEarnOpen = false;
        if (earnOnlineInfoBean != null && earnOnlineInfoBean.is_open == 1) {
            oldEarnOpen = true;
        }

        // A switch needs a stored id that differs from the new one. With no stored id, userChanged
        // stays false and the else branch compares message counts instead.
        if (oldUserId != null && !userId.equals(oldUserId)) {
            userChanged = true;
            // The previous user's time-limited entitlements are zeroed first. The new user's end
            // times are written further down from the payload, so an end time missing from the
            // payload stays at 0.
            ServerTimeManager.ServerTimeEditor editor = ServerTimeManager.getInstance().edit();
            editor.setFreeEndTime(0);
            editor.setSubscribeEndTime(0);
            editor.setVipEndTime(0);
            editor.setEnjoyEndTime(0);
            editor.apply();
            // The last sign time, the sign count and SignInHelper's state belong to the previous
            // user and are reset.
            PrefsHelper.setLastSignTime(0);
            PrefsHelper.setSignCount(0);
            SignInHelper.getInstance().clear();
            // Bound state, caches and read history are cleared on the shared thread pool.
            // UserSwitchEvent is posted from that thread after the clears, so it may arrive after
            // this method has returned.
            WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // A non-empty union marks the account as bound; an empty or null one clears
                    // the bound flag.
                    if (!TextUtils.isEmpty(union)) {
                        AccountDbHelper.getInstance().setBound(true);
                    } else {
                        AccountDbHelper.getInstance().setBound(false);
                    }
                    AppConfig.clearUserCache();
                    AppConfig.clearBookCache();
                    ReadHistoryDbHelper.getInstance().clear();
                    postEvent(new UserSwitchEvent());
                }
            });
            // For a switched user the whole msg_count is shown as new messages, not a difference.
            User.getInstance().setHasNewMessage(true);
            User.getInstance().setMessageCount(data.getMsg_count());
            ReaderConfig2.getInstance().resetAutoBuyAndVipRemind();
            NotifyHelper.clear();
            if (FeatureConfig.isWxFeedAdEnabled()) {
                WxFeedAdManager.getInstance().reset();
            }
        } else {
            // For the same user only growth counts. Example: a stored 4 and a payload 7 set 3 new
            // messages, while a drop from 7 to 4 leaves the message flags untouched.
            int msgCount = data.getMsg_count();
            int oldMsgCount = User.getInstance().getAccount().msg_count;
            if (msgCount > oldMsgCount) {
                User.getInstance().setHasNewMessage(true);
                User.getInstance().setMessageCount(msgCount - oldMsgCount);
            }
        }

        // The payload becomes the stored account here, and the steps after this read the new
        // values through User and UserManager.
        UserManager.saveAccountJson(data.toJson());
        ServerTimeManager.ServerTimeEditor editor = ServerTimeManager.getInstance().edit();
        if (data.getServer_time() > 0) {
            // The offset is server time in ms minus device uptime, so server time can be estimated
            // later from elapsedRealtime. Example: server_time 1,000 s and elapsedRealtime 200,000
            // ms give 1,000,000 − 200,000 = 800,000 ms. A zero or negative server_time keeps the
            // old offset.
            editor.setTimeOffset(data.getServer_time() * 1000L - SystemClock.elapsedRealtime());
        }
        // End times arrive in seconds and are stored in milliseconds. A missing block keeps the
        // stored value, which for a switched user is the 0 written above.
        TimeSubscribeInfoBean timeSubscribeInfo = data.getTime_subscribe_info();
        if (timeSubscribeInfo != null) {
            editor.setSubscribeEndTime(timeSubscribeInfo.getSubscribe_endtime() * 1000L);
        }
        VipInfoBean vipInfo = data.getVip_info();
        if (vipInfo != null) {
            editor.setVipEndTime(vipInfo.getVip_endtime() * 1000L);
        }
        EnjoyReadInfo enjoyReadInfo = data.getEnjoy_read_info();
        if (enjoyReadInfo != null) {
            editor.setEnjoyEndTime(enjoyReadInfo.enjoy_endtime * 1000L);
        }
        // One apply commits the offset and all the end times together.
        editor.apply();
        User.getInstance().setTokenKeyH5(data.getToken_key_h5());
        // Compares the balance snapshot taken before saving with what User reports now.
        if (oldBalance != User.getInstance().getBalance()) {
            postEvent(new BalanceChangedEvent());
        }
        // Cached subscription data is dropped when the total charge moved or when another user is
        // now stored.
        if (oldTotalCharge != User.getInstance().getAccount().total_charge || userChanged) {
            BookRepository.getInstance().clearSubscribeCache();
        }
        // Extra steps for a switch: the new user's VIP and enjoy-read states are posted with flag
        // 1, the profile cache and the charge value types reload, the book lock state resets, and
        // global config is cleared and refreshed.
        if (userChanged) {
            postEvent(new UserChangedUpdatedEvent());
            postEvent(new VipStatusChangedEvent(data.getVip_info(), 1));
            postEvent(new EnjoyReadStatusChangedEvent(data.getEnjoy_read_info(), 1));
            UserInfoCache.getInstance().update();

            getInstance().loadChargeValueType(null);
            BookLockHelper.reset();
            GlobalConfigManager.getInstance().clearConfig();
            GlobalConfigManager.getInstance().refresh(true);

            // Book subscriptions refresh unless both VIP mode and enjoy-read mode are on.
            if (!DeviceUtils.isVipMode() || !DeviceUtils.isEnjoyReadMode()) {
                BookSubscribeManager.getInstance().refresh();
            }

        }
        // Config request 6 goes out on a switch, or when the caller asked for it through
        // refreshConfig.
        if (userChanged || refreshConfig) {
            GlobalConfigManager.getInstance().requestConfig(6);
        }
        // Token sync runs only when the payload carries a non-empty token.
        if (!TextUtils.isEmpty(data.getToken())) {
            TokenSyncHelper.sync();
        }
        // The earn-online flag from before (is_open == 1) is compared with
        // DeviceUtils.isEarnOnlineEnabled() now, so a change in either direction posts one event.
        boolean newEarnOpen = DeviceUtils.isEarnOnlineEnabled();
        if (oldEarnOpen != newEarnOpen) {
            postEvent(new EarnOnlineOpenChangedEvent());
        }
        return true;
    }

    /**
     * Sends one auth-step record to both EventTracker and StatReporter under the given event code.
     * Each device identifier is added only when it is non-empty, stage goes in as response_code,
     * and duration is the ms since app start when that start time is known. Exceptions, JSON
     * errors included, are printed and swallowed so the auth flow goes on.
     */
    private void reportAuthStep(String code, String stage) {
        try {
            JSONObject extra = new JSONObject();
            if (!StringUtils.isEmpty(DeviceIdUtils.getAndroidId(WKRApplication.getInstance()))) {
                extra.put("androidid", DeviceIdUtils.getAndroidId(WKRApplication.getInstance()));
            }
            if (!StringUtils.isEmpty(DeviceIdUtils.getDeviceIdV1(WKRApplication.getInstance()))) {
                extra.put("deviceid_v1", DeviceIdUtils.getDeviceIdV1(WKRApplication.getInstance()));
            }
            if (!StringUtils.isEmpty(DeviceIdUtils.getDeviceIdV2(WKRApplication.getInstance()))) {
                extra.put("deviceid_v2", DeviceIdUtils.getDeviceIdV2(WKRApplication.getInstance()));
            }
            if (!StringUtils.isEmpty(DeviceIdUtils.getImei(WKRApplication.getInstance()))) {
                extra.put("imei", DeviceIdUtils.getImei(WKRApplication.getInstance()));
            }
            if (!StringUtils.isEmpty(DeviceIdUtils.getImei1(WKRApplication.getInstance()))) {
                extra.put("imei1", DeviceIdUtils.getImei1(WKRApplication.getInstance()));
            }
            if (!StringUtils.isEmpty(DeviceIdUtils.getImei2(WKRApplication.getInstance()))) {
                extra.put("imei2", DeviceIdUtils.getImei2(WKRApplication.getInstance()));
            }

            extra.put("new_install", WKRApplication.getInstance().isNewInstall() ? 1 : 0);
            extra.put("response_code", stage);
            if (WKRApplication.getInstance().getAppStartTime() > 0) {
                extra.put("duration", System.currentTimeMillis() - WKRApplication.getInstance().getAppStartTime());
            }

            EventTracker.getInstance().track("native",
                    null, null, null, "wx_auth_auto_step_event", -1, null,
                    System.currentTimeMillis(), code, extra);

            StatReporter.getInstance().reportCustomEvent(null, null, null, code, -1, null, System.currentTimeMillis(), extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the current auth flag string under its own event code. An empty string sends
     * nothing.
     */
    private void reportNoAuthFlag() {
        String flags = AuthFlagHelper.AuthFlags.getFlags();
        if (!TextUtils.isEmpty(flags)) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("noAuthFlag", flags);
                StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010691", -1, null, System.currentTimeMillis(), extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at most one retry series. The check-and-set of pollStarted is made under its own
     * lock, so two failing auths at once schedule a single task. The task runs at once and then
     * every 5 s on a new single-thread scheduler.
     */
    private void startAuthRetry() {
        synchronized (pollStarted) {
            if (pollStarted.get()) {
                return;
            }
            pollStarted.set(true);
        }
        scheduler = new ScheduledThreadPoolExecutor(1);
        authRetryTask = new AuthRetryTask();
        scheduler.scheduleAtFixedRate(authRetryTask, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Chooses the mode sent with device auth from how the app was launched and which page is
     * showing.
     */
    private int getAuthMode() {
        int mode;
        String pageTag = ReaderConfig2.getPageTag();
        // Mode 0: the app was launched from a book and the current page tag contains "book".
        if (ReaderConfig2.getInstance().isLaunchFromBook() && pageTag.contains("book")) {
            mode = 0;
        } else if (!ReaderConfig2.getInstance().isLaunchFromBook() && pageTag.contains("book") &&
                !ReaderConfig2.getInstance().isInitBookOpened() && ReaderConfig2.getInstance().isBackgroundSwitch()) {
            // Mode 2: a book page reached after a background switch, when the launch was not from
            // a book and the initial book was not opened. The switch flag is cleared here, so the
            // next auth on the same page falls back to mode 1.
            mode = 2;
            ReaderConfig2.getInstance().setBackgroundSwitch(false);
        } else {
            // Mode 1 covers every other case.
            mode = 1;
        }
        // a marked auth mode always requests the plain mode
        if (User.getInstance().getAuthMode() != 0) {
            mode = 0;
        }

        return mode;
    }

    /**
     * Double-checked lazy creation. The outer check skips the lock once the instance exists; the
     * inner check stops two threads that both passed the outer one from each building an instance.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the auth payload into User and Setting. User keeps its previous token when the
     * response has none, while TokenPreferences is written with whatever value came back. The shelf and
     * bookstore settings change only when their config blocks are present.
     */
    private void applyAuthData(AuthRespBean.DataBean dataBean) {
        // AuthConfigStore keeps the whole payload first, and the individual fields are then copied
        // out of it.
        AuthConfigStore.saveAuthResponse(dataBean);
        User.getInstance().setDeviceId(dataBean.getDevice_id());
        String token = dataBean.getToken();
        User.getInstance().setKey(dataBean.getKey());
        if (!TextUtils.isEmpty(token)) {
            User.getInstance().setToken(token);
        }
        TokenPreferences.saveToken(WKRApplication.getInstance(), dataBean.getToken());
        User.getInstance().setHost(dataBean.getHost());
        ReaderConfig2.getInstance().setAuthAutoSelectSexPosition(dataBean.getSelect_sex_position());
        AuthRespBean.DataBean.BookShelfConf shelfStyleConf = dataBean.getShelf_style_conf();
        if (shelfStyleConf != null) {
            ReaderConfig2.getInstance().setNewBookshelfStyle(shelfStyleConf.getStyle());
            ReaderConfig2.getInstance().setNewBookshelfTriggerBooksCount(shelfStyleConf.getBooks_n());
            ReaderConfig2.getInstance().setBookShelfCoverShakeConf(shelfStyleConf.getBook_shake_conf());
        }
        // The bookstore style and the bookmall conf data are written as received, even when the
        // payload does not carry them.
        ReaderConfig2.getInstance().setBookstoreModelStyle(dataBean.getBookmall_style());
        BookMallConfigManager.getInstance().setConfData(dataBean.getBookmall_conf_data());
        AuthRespBean.DataBean.FirstGoBookstoreConf firstGoBookstoreConf = dataBean.getFirst_go_bookstore_conf();
        if (firstGoBookstoreConf != null) {
            ReaderConfig2.getInstance().setDefaultGoToBookstoreFragment(firstGoBookstoreConf.getConf());
            ReaderConfig2.getInstance().setDefaultGoToBookstoreDayCounts(firstGoBookstoreConf.getDays());
            ReaderConfig2.getInstance().setDefaultGoToBookstoreCounts(firstGoBookstoreConf.getCounts());
        }
        // A value of 1 only triggers a stat report; nothing else is stored from this field.
        if (dataBean.getAdd_book_cover_conf() == 1) {
            StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010443", -1, null, System.currentTimeMillis(), null);
        }
    }

    /**
     * Red packet info from the latest auth, read by getRedPacketInfo and dropped by
     * clearRedPacketInfo. deviceAuth posts it only when no jump-url config came in the same
     * payload.
     */
    private AuthRespBean.DataBean.EarnOnlineRedPacketInfo redPacketInfo;
    /**
     * Jump-url config from the latest auth that carried one; cleared by clearJumpUrlInfo.
     */
    private AuthRespBean.DataBean.JumpUrlBean jumpUrlInfo;
    /**
     * VIP items from the most recent "read"-style VIP list. The list is replaced as a whole under
     * its own lock and is read by getVipPrice.
     */
    private final List<VipListRespBean.DataBean.VipItemsBean> vipItems = new ArrayList<>();
    /**
     * Runs on the scheduler thread. Each run retries device auth until the auth status is 2 or 3,
     * retryCount reaches 10, or cancel was called, and then shuts the scheduler down.
     */
    private class AuthRetryTask implements Runnable {
        private AtomicBoolean cancelled = new AtomicBoolean(false);
        public void cancel() {
            cancelled.set(true);
        }
        @Override
        public void run() {
            // Cancellation is noticed on the next tick, so up to one more 5 s period passes before
            // the shutdown.
            if (cancelled.get()) {
                scheduler.shutdown();
                return;
            }
            // authDevice runs synchronously here, and a fixed-rate task never overlaps itself, so
            // a slow request delays the next run. Example: after 10 failed retries retryCount is
            // 10, this test fails, and the scheduler stops even if the status is still neither 2
            // nor 3.
            if (WKRApplication.getInstance().getAuthStatus() != 2
                    && WKRApplication.getInstance().getAuthStatus() != 3
                    && retryCount < 10) {
                retryCount++;
                authDevice();
            } else {
                scheduler.shutdown();
            }
        }
    }

    /**
     * Polls the enjoy-read sign check until the status differs from oldStatus, then posts the last
     * response tagged with tag. On a change, the stored account's enjoy-read status and end time,
     * the server-time offset and the account info are refreshed before the status event goes out.
     */
    public void pollEnjoyReadSign(final String tag, final String checkSign, final int oldStatus) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = null;
                long start = System.currentTimeMillis();
                int count = 0;
                while(true) {
                    response = AccountService.getInstance().checkEnjoyReadSign(checkSign);
                    // A success with no data becomes -1, so the loop keeps polling.
                    if (response.getCode() == 0 && !response.hasData()) {
                        response.setCode(-1);
                    }
                    response.setTag(tag);
                    count++;
                    if (response.getCode() == 0 && ((EnjoyReadInfo) response.getData()).enjoy_status != oldStatus) {
                        User.UserAccount userAccount = UserManager.getUserAccount();
                        // The stored account is updated only when it already has an enjoy-read
                        // block. The event below still carries that block, which may be null.
                        if (userAccount.enjoy_read_info != null) {
                            userAccount.enjoy_read_info.enjoy_status = ((EnjoyReadInfo) response.getData()).enjoy_status;
                            userAccount.enjoy_read_info.enjoy_endtime = ((EnjoyReadInfo) response.getData()).enjoy_endtime;

                            UserManager.saveAccountJson(new JsonConverter().toJson(userAccount));
                        }
                        // The offset and the enjoy end time are written only when the answer has a
                        // positive server_time.
                        if (((EnjoyReadInfo) response.getData()).server_time > 0) {
                            ServerTimeManager.ServerTimeEditor serverTimeEditor = ServerTimeManager.getInstance().edit();
                            serverTimeEditor.setTimeOffset(((EnjoyReadInfo) response.getData()).server_time * 1000L - SystemClock.elapsedRealtime());
                            serverTimeEditor.setEnjoyEndTime(((EnjoyReadInfo) response.getData()).enjoy_endtime * 1000L);
                            serverTimeEditor.apply();
                        }

                        // refreshAccountInfo runs asynchronously and posts its own account
                        // response.
                        refreshAccountInfo(null);

                        // A move from status 0, 2 or 4 to status 1 or 3 also requests config 7 and
                        // refreshes the ad banner.
                        if (oldStatus == 0
                        || oldStatus == 2
                        || oldStatus == 4) {
                            if (((EnjoyReadInfo) response.getData()).enjoy_status == 1
                            || ((EnjoyReadInfo) response.getData()).enjoy_status == 3) {
                                GlobalConfigManager.getInstance().requestConfig(7);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshAdBannerEvent());
                            }
                        }
                        //畅读状态变更消息
                        postEvent(new EnjoyReadStatusChangedEvent(userAccount.enjoy_read_info, 0));

                        break;
                    }
                    // The loop ends after 1.5 s or 5 attempts. If each request took no time,
                    // attempts would fall at about 0, 500, 1,000 and 1,800 ms, and the time check
                    // after the fourth would end the loop.
                    if ((System.currentTimeMillis() - start >= 1500L) || count >= 5) {
                        break;
                    }
                    try {
                        // The first two waits are 500 ms and later ones 800 ms. An interrupted
                        // sleep is printed and the loop goes on.
                        if (count > 2) {
                            Thread.sleep(800L);
                        } else {
                            Thread.sleep(500L);
                        }
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
                // The final response is posted whether or not the status changed; listeners tell
                // the outcome by its code and data.
                postEvent(response);
            }
        });
    }

    /**
     * Checks for an app update, using fixed platform, version and version-code values plus device
     * info built with the app key. The request is made with cache(0).
     */
    public void requestVersionCheck(final Context context) {
        final AuthReqBean authReqBean = new AuthReqBean();
        authReqBean.setPlatform("android");
        authReqBean.setVersion("g_NSlenovoXtm.1.0.0.0c63e99a24.20230710200550");
        authReqBean.setVersionCode(220323);
        authReqBean.setInfo(DeviceIdUtils.getDeviceInfo(context, AppConfig.getAppKey()));

        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean rsp = AccountService.getInstance().cache(0).checkVersion(authReqBean);

                // Both branches post; the first also turns an empty success into -1.
                if (rsp.getCode() == 0 && !rsp.hasData()) {
                    rsp.setCode(-1);
                    postEvent(rsp);
                } else {
                    postEvent(rsp);
                }

            }
        });
    }

    /**
     * Synchronous device auth without coin ratio; AuthRetryTask and authDeviceAsync both go
     * through here.
     */
    @WorkerThread
    public AuthRespBean authDevice() {
        return deviceAuth(false);
    }

    /**
     * Sends an IMEI update only when one can be read on this device; the value itself is not
     * passed to the call.
     */
    public void updateImei() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                String imei = DeviceIdUtils.getImei(WKRApplication.getInstance().getApplicationContext());
                if (!StringUtils.isEmpty(imei)) {
                    AccountService.getInstance().requestLimit(1).updateImei();
                }
            }
        });
    }

    /**
     * Polls the fast-pay sign until its status differs from pollStatus, within the same 1.5 s or
     * 5-attempt limits and 500 or 800 ms waits as pollEnjoyReadSign, then posts the last response
     * tagged with tag. Nothing is stored locally.
     */
    public void checkFastPayResult(final String tag, final String signId, final String packageName, final int pollStatus) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = null;
                long start = System.currentTimeMillis();
                int count = 0;
                while(true) {
                    response = AccountService.getInstance().checkFastPaySign(signId, packageName);
                    if (response.getCode() == 0 && !response.hasData()) {
                        response.setCode(-1);
                    }
                    response.setTag(tag);
                    count++;
                    if (response.getCode() == 0
                            && ((FastPayCheckRespBean.DataBean) response.getData()).getStatus() != pollStatus) {
                        break;
                    }
                    if ((System.currentTimeMillis() - start >= 1500L) || count >= 5) {
                        break;
                    }
                    try {
                        if (count > 2) {
                            Thread.sleep(800L);
                        } else {
                            Thread.sleep(500L);
                        }
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
                postEvent(response);
            }
        });
    }

    /**
     * Logs in with an auth code in the background. A switch is detected only when both the stored
     * id and the returned id are present. The switch event is built from
     * UserManager.getUserAccount() before applyAccountInfo replaces it, so it still carries the
     * old account.
     */
    public void authLogin(final String tag, final Context context, final String authCode, final boolean isAuto, final boolean fromWelcomeLogin, final int fromType) {
        final AccountLoginReqBean accountLoginReqBean = new AccountLoginReqBean();
        accountLoginReqBean.setApp("wifi");
        accountLoginReqBean.setAuthCode(authCode);
        accountLoginReqBean.setIs_auto(isAuto);
        accountLoginReqBean.setIsFromWelcomeLogin(fromWelcomeLogin ? 1 : 0);
        accountLoginReqBean.setFrom_type(fromType);
        accountLoginReqBean.setOne_id(ClickUtils.getOneId());
        String smId = PrefsHelper.getSmId();
        accountLoginReqBean.setSm_id(smId);
        // LoginEvent(0, 0) is posted on the caller's thread before the request starts, and
        // LoginEvent(1, code) after the response, so a listener can bracket the whole login.
        postEvent(new LoginEvent(0, 0));
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<AccountInfoRespBean.DataBean> response = AccountService.getInstance().login(accountLoginReqBean);
                // The pay token, wallet user id, AntiMain login and has-login flag are set only
                // inside this block. A login with no stored account id skips them, while
                // applyAccountInfo below still runs.
                if (response.getCode() == 0 && UserManager.getUserAccount() != null && UserManager.getUserAccount().id != null && response.getData() != null) {
                    if (!UserManager.getUserAccount().id.equals(response.getData().getId())) {
                        postEvent(new UserAccountSwitchEvent(UserAccountSwitchEvent.Operate.LOGIN_IN, response.getData(), UserManager.getUserAccount()));
                        PrefsHelper.setLoginRewardState(0);
                        PrefsHelper.setLoginRewardCount(0);
                        PrefsHelper.setLoginTime(0L);
                    } else {
                        // With the same id, the profile cache reloads and the login reward state
                        // is kept.
                        UserInfoCache.getInstance().reload();
                    }
                    ConstantHelper.WIFI_PAY_TOKEN = response.getData().getWifipaytoken();
                    WalletManager.walletUserId = response.getData().getUnion();
                    String accountId = response.getData().getId();
                    LogUtil.i("jiagu", "AntiMain.login(id) : " + accountId);
                    AntiMain.login(accountId);
                    PrefsHelper.setHasLogin(true);
                }
                // An empty payload, or one with no id, turns a success into -1. applyAccountInfo
                // runs with refreshConfig true, so a config request goes out even for the same
                // user.
                if (response.getCode() == 0 &&
                        (!response.hasData() || !applyAccountInfo(response.getData(), true))) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                postEvent(response);
                postEvent(new LoginEvent(1, response.getCode()));
            }
        });
    }

    public void clearRedPacketInfo() {
        redPacketInfo = null;
    }

    /**
     * Polls a charge order until its state is 2 or 4, then writes balance, coupon, totals, VIP,
     * level and time-subscribe data into the stored account and posts change events. It gives up
     * after 3.5 s or 5 attempts and posts the last response, so each call posts its order response
     * once.
     */
    public void pollOrderCheck(final String code, final long reqTime, final Object tag, final int action) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = null;
                long start = System.currentTimeMillis();
                int count = 0;
                while (true) {
                    response = AccountService.getInstance().orderCheck(code, reqTime, action);
                    if (response.getCode() == 0 && !response.hasData()) {
                        response.setCode(-1);
                    }
                    response.setTag(tag);
                    count++;
                    // States 2 and 4 count as finished. Any other state, an error code or empty
                    // data keeps the loop polling.
                    if (response.getCode() == 0 && (((ChargeCheckRespBean.DataBean) response.getData()).getState() == 2 || ((ChargeCheckRespBean.DataBean) response.getData()).getState() == 4))
                    {
                        User.UserAccount userAccount = UserManager.getUserAccount();
                        // These snapshots, taken before the update, drive the change events below;
                        // the balance here is balance plus coupon.
                        int oldVipStatus = userAccount.getIsVip();
                        int oldBalance = userAccount.balance + userAccount.coupon;
                        int oldLevelId = DeviceUtils.getLevel();
                        int oldTotalCharge = userAccount.total_charge;
                        int oldIsSubscribe = DeviceUtils.getTimeSubscribeStatus();
                        UserInfoCache.getInstance().update();
                        userAccount.balance = ((ChargeCheckRespBean.DataBean) response.getData()).getBalance();
                        userAccount.coupon = ((ChargeCheckRespBean.DataBean) response.getData()).getCoupon();
                        userAccount.charge_get_double = ((ChargeCheckRespBean.DataBean) response.getData()).getCharge_get_double();
                        userAccount.total_charge = ((ChargeCheckRespBean.DataBean) response.getData()).getTotal_charge();
                        ServerTimeManager.ServerTimeEditor serverTimeEditor = ServerTimeManager.getInstance().edit();
                        if (((ChargeCheckRespBean.DataBean) response.getData()).server_time > 0) {
                            serverTimeEditor.setTimeOffset(((ChargeCheckRespBean.DataBean) response.getData()).server_time * 1000L - SystemClock.elapsedRealtime());
                        }
                        // -1 means the answer had no VIP block; then no VIP event is posted and no
                        // list reload happens.
                        int currentVipStatus = -1;
                        if (((ChargeCheckRespBean.DataBean) response.getData()).getVip_info() != null) {
                            VipInfoBean vipInfo = ((ChargeCheckRespBean.DataBean) response.getData()).getVip_info();
                            userAccount.vip_info = vipInfo;
                            currentVipStatus = vipInfo.getIs_vip();
                            serverTimeEditor.setVipEndTime(userAccount.vip_info.getVip_endtime() * 1000L);
                        }
                        if (((ChargeCheckRespBean.DataBean) response.getData()).getLevel_info() != null) {
                            userAccount.level_info = ((ChargeCheckRespBean.DataBean) response.getData()).getLevel_info();
                        }
                        // A non-VIP status reloads the "read" VIP list, which refreshes the items
                        // that getVipPrice prices.
                        if (currentVipStatus != -1 && currentVipStatus != VipStatus.VIP) {
                            loadVipList(null, "read");
                        }
                        if (((ChargeCheckRespBean.DataBean) response.getData()).getTime_subscribe_info() != null) {
                            TimeSubscribeBuyRespBean.TimeSubscribeInfo timeSubscribeInfo = ((ChargeCheckRespBean.DataBean) response.getData()).getTime_subscribe_info();
                            // The local subscribe fields are patched only when the stored account
                            // already has a subscribe block; the end time still goes to
                            // ServerTimeManager.
                            if (userAccount.time_subscribe_info != null) {
                                userAccount.time_subscribe_info.setSubscribe_endtime(timeSubscribeInfo.getSubscribe_endtime());
                                userAccount.time_subscribe_info.setSubscribe_status(timeSubscribeInfo.getSubscribe_status());
                            }
                            serverTimeEditor.setSubscribeEndTime(timeSubscribeInfo.getSubscribe_endtime() * 1000L);
                        }
                        serverTimeEditor.apply();
                        UserManager.saveAccountJson(new JsonConverter().toJson(userAccount));
                        // The order response is posted before the change events derived from it.
                        postEvent(response);
                        if (currentVipStatus != -1 && oldVipStatus != currentVipStatus) {
                            postEvent(new VipStatusChangedEvent(((ChargeCheckRespBean.DataBean)response.getData()).getVip_info()));
                            // Going from NORMAL or EXPIRED to VIP also requests config 5 and
                            // refreshes the ad banner.
                            if ((oldVipStatus == VipStatus.NORMAL
                            || oldVipStatus == VipStatus.EXPIRED)
                            && (currentVipStatus == VipStatus.VIP)) {
                                GlobalConfigManager.getInstance().requestConfig(5);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshAdBannerEvent());
                            }
                        }
                        // Example: balance 100 plus coupon 20 before and 150 plus 20 after compare
                        // as 120 against 170, so BalanceChangedEvent is posted with the caller's
                        // tag.
                        if (oldBalance != userAccount.balance + userAccount.coupon) {
                            postEvent(new BalanceChangedEvent(tag));
                        }
                        if (oldTotalCharge != userAccount.total_charge) {
                            BookRepository.getInstance().clearSubscribeCache();
                        }
                        if (!TextUtils.isEmpty(((ChargeCheckRespBean.DataBean) response.getData()).getUser_voucher_id()))
                        {
                            postEvent(new VoucherChangeEvent(2, ((ChargeCheckRespBean.DataBean) response.getData()).getUser_voucher_id()));
                        }
                        if (DeviceUtils.isLevelOpen() && oldLevelId != DeviceUtils.getLevel()) {
                            postEvent(new UserLevelChangedEvent(userAccount.level_info));
                        }
                        if (DeviceUtils.isTimeSubscribeOpen() && oldIsSubscribe != DeviceUtils.getTimeSubscribeStatus()) {
                            postEvent(new TimeSubscribeChangeEvent());
                        }
                        // After a finished order, the sign-in and charge tasks refresh and the
                        // three charge-tip counters are reset to 0.
                        SignInHelper.getInstance().refresh();
                        ChargeTaskManager.getInstance().refresh();
                        PrefsHelper.setChargeTipCount(0);
                        PrefsHelper.setChargeTipState(0);
                        PrefsHelper.setChargeTipDay(0);
                        break;
                    }
                    // If each request took no time, attempts would fall at about 0, 500, 1,000,
                    // 1,800 and 2,600 ms, and the fifth reaches count 5 before 3.5 s. So up to 5
                    // checks are made before the last response is posted.
                    if ((System.currentTimeMillis() - start >= 3500L) || count >= 5) {
                        postEvent(response);
                        break;
                    }
                    try
                    {
                        if (count > 2) {
                            Thread.sleep(800L);
                        }
                        else {
                            Thread.sleep(500L);
                        }
                    }
                    catch (Throwable localThrowable){
                        localThrowable.printStackTrace();
                    }
                }
            }
        });
    }


    public AuthRespBean.DataBean.EarnOnlineRedPacketInfo getRedPacketInfo() {
        return redPacketInfo;
    }

    /**
     * Fire-and-forget: the response is not posted.
     */
    public void setPrivacyConf(){
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                AccountService.getInstance().mySetPrivancyConf();
            }
        });
    }

    public void clearJumpUrlInfo() {
        jumpUrlInfo = null;
    }

    /**
     * A single check of an order, with the same state rule and account updates as pollOrderCheck,
     * posting the response on every outcome. Unlike the poll, it neither requests config nor
     * refreshes the ad banner when the user becomes VIP.
     */
    public void checkOrderOnce(final String code, final long reqTime, final int action, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().orderCheck(code, reqTime, action);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                if (response.getCode() == 0 && (((ChargeCheckRespBean.DataBean) response.getData()).getState() == 2 || ((ChargeCheckRespBean.DataBean) response.getData()).getState() == 4))
                {
                    User.UserAccount userAccount = UserManager.getUserAccount();
                    int oldVipStatus = userAccount.getIsVip();
                    int oldBalance = userAccount.balance + userAccount.coupon;
                    int oldLevelId = DeviceUtils.getLevel();
                    int oldTotalCharge = userAccount.total_charge;
                    int oldIsSubscribe = DeviceUtils.getTimeSubscribeStatus();
                    UserInfoCache.getInstance().update();
                    userAccount.balance = ((ChargeCheckRespBean.DataBean) response.getData()).getBalance();
                    userAccount.coupon = ((ChargeCheckRespBean.DataBean) response.getData()).getCoupon();
                    userAccount.charge_get_double = ((ChargeCheckRespBean.DataBean) response.getData()).getCharge_get_double();
                    userAccount.total_charge = ((ChargeCheckRespBean.DataBean) response.getData()).getTotal_charge();
                    ServerTimeManager.ServerTimeEditor serverTimeEditor = ServerTimeManager.getInstance().edit();
                    if (((ChargeCheckRespBean.DataBean) response.getData()).server_time > 0) {
                        serverTimeEditor.setTimeOffset(((ChargeCheckRespBean.DataBean) response.getData()).server_time * 1000L - SystemClock.elapsedRealtime());
                    }
                    int currentVipStatus = -1;
                    if (((ChargeCheckRespBean.DataBean) response.getData()).getVip_info() != null) {
                        VipInfoBean vipInfo = ((ChargeCheckRespBean.DataBean) response.getData()).getVip_info();
                        userAccount.vip_info = vipInfo;
                        currentVipStatus = vipInfo.getIs_vip();
                        serverTimeEditor.setVipEndTime(userAccount.vip_info.getVip_endtime() * 1000L);
                    }
                    if (((ChargeCheckRespBean.DataBean) response.getData()).getLevel_info() != null) {
                        userAccount.level_info = ((ChargeCheckRespBean.DataBean) response.getData()).getLevel_info();
                    }
                    if (currentVipStatus != -1 && currentVipStatus != VipStatus.VIP) {
                        loadVipList(null, "read");
                    }
                    if (((ChargeCheckRespBean.DataBean) response.getData()).getTime_subscribe_info() != null) {
                        TimeSubscribeBuyRespBean.TimeSubscribeInfo timeSubscribeInfo = ((ChargeCheckRespBean.DataBean) response.getData()).getTime_subscribe_info();
                        if (userAccount.time_subscribe_info != null) {
                            userAccount.time_subscribe_info.setSubscribe_endtime(timeSubscribeInfo.getSubscribe_endtime());
                            userAccount.time_subscribe_info.setSubscribe_status(timeSubscribeInfo.getSubscribe_status());
                        }
                        serverTimeEditor.setSubscribeEndTime(timeSubscribeInfo.getSubscribe_endtime() * 1000L);
                    }
                    serverTimeEditor.apply();
                    UserManager.saveAccountJson(new JsonConverter().toJson(userAccount));
                    postEvent(response);
                    if (currentVipStatus != -1 && oldVipStatus != currentVipStatus) {
                        postEvent(new VipStatusChangedEvent(((ChargeCheckRespBean.DataBean)response.getData()).getVip_info()));
                    }
                    if (oldBalance != userAccount.balance + userAccount.coupon) {
                        postEvent(new BalanceChangedEvent(tag));
                    }
                    if (oldTotalCharge != userAccount.total_charge) {
                        BookRepository.getInstance().clearSubscribeCache();
                    }
                    if (!TextUtils.isEmpty(((ChargeCheckRespBean.DataBean) response.getData()).getUser_voucher_id()))
                    {
                        postEvent(new VoucherChangeEvent(2, ((ChargeCheckRespBean.DataBean) response.getData()).getUser_voucher_id()));
                    }
                    if (DeviceUtils.isLevelOpen() && oldLevelId != DeviceUtils.getLevel()) {
                        postEvent(new UserLevelChangedEvent(userAccount.level_info));
                    }
                    if (DeviceUtils.isTimeSubscribeOpen() && oldIsSubscribe != DeviceUtils.getTimeSubscribeStatus()) {
                        postEvent(new TimeSubscribeChangeEvent());
                    }
                    SignInHelper.getInstance().refresh();
                    ChargeTaskManager.getInstance().refresh();
                    PrefsHelper.setChargeTipCount(0);
                    PrefsHelper.setChargeTipState(0);
                    PrefsHelper.setChargeTipDay(0);
                }
                else
                {
                    // Unfinished and failed checks are posted as they are, with the tag already
                    // set.
                    postEvent(response);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and returns the response; an empty success becomes -1.
     */
    public NicknameListRespBean getNicknameList(int gender, int page) {
        NicknameListRespBean response = AccountService.getInstance().getNicknameList(gender, page);
        if (response.getCode() == 0 && !response.hasData()) {
            response.setCode(-1);
        }
        return response;
    }

    /**
     * Requests device auth with the mode from getAuthMode. On success with a device id, it stores
     * the payload and posts the auth results. Empty data or an empty device id report a failure
     * step and return the cached good auth if one exists; otherwise they schedule retries and
     * return code -1 without calling onAuthResult. A non-zero code schedules retries and still
     * reaches onAuthResult and the final step report.
     */
    @WorkerThread
    public AuthRespBean deviceAuth(final boolean isCoinRatio) {
        AuthRespBean response = AccountService.getInstance().requestLimit(1).deviceAuth(getAuthMode(), isCoinRatio);
        if (response.getCode() == 0) {
            // Any code-0 answer, even one without data, disables the auth flags and reports them.
            AuthFlagHelper.AuthFlags.setEnabled(false);
            reportNoAuthFlag();
            if (response.hasData()) {
                final AuthRespBean.DataBean data = response.getData();
                if (TextUtils.isEmpty(data.getDevice_id())) {
                    // -4 marks a missing device id; the -2 below marks missing data.
                    reportAuthStep("wkr2701068", String.valueOf(-4));
                    if (getCachedAuth() != null) {
                        return getCachedAuth();
                    }
                    startAuthRetry();
                    response.setCode(-1);
                    return response;
                }
                boolean tag = true;
                // A jump-url config is stored and posted, and it stops the red packet from being
                // posted, though the red packet is still stored.
                if (data.getJump_url_conf() != null) {
                    jumpUrlInfo = data.getJump_url_conf();
                    postEvent(jumpUrlInfo);
                    tag = false;
                }
                if (data.getRed_packet_info() != null) {
                    redPacketInfo = data.getRed_packet_info();
                    if (tag) {
                        postEvent(redPacketInfo);
                    }
                }
                LogUtil.d("opt", "authauto ok, begin write");
                // Holds the response while the thread-pool task below writes it out; that task
                // sets the cache back to null when it is done.
                UserManager.setAuthCache(response);

                boolean isNewGenderDevice = false;
                try {
                    // A good auth ends the retry series; the task stops on its next tick.
                    if (authRetryTask != null) {
                        authRetryTask.cancel();
                    }

                    // A positive open book id is reported with the book id as extra.
                    if (data.getOpen_book_id() > 0) {
                        JSONObject extra = new JSONObject();
                        extra.put("bookid", data.getOpen_book_id());
                        StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010431", -1, null, System.currentTimeMillis(), extra);
                    }
                    // For a new device: record the first-seen time, register the user when a user
                    // block came back, and report the language setting minus one.
                    if (data.getIs_new() == 1) {
                        PrefsHelper.setNewUserTime(System.currentTimeMillis());
                        if (data.getUser() != null) {
                            WKDataExt.onRegister("wifi", data.getUser().getId());
                        }

                        String currentLangCode = ClickUtils.getLanguageTag();
                        // New devices with a zh-TW or zh-HK language tag and a read language other
                        // than 2 get language 2. It is set in UserManager here and in
                        // ReaderConfig2 on the pool thread after applyAuthData.
                        if (ReaderConfig2.getInstance().getReadLanguage() != 2 && ("zh-TW".equalsIgnoreCase(currentLangCode) || "zh-HK".equalsIgnoreCase(currentLangCode))) {
                            isNewGenderDevice = true;
                        }
                        JSONObject extra = new JSONObject();
                        extra.put("language", UserManager.getLanguage() - 1);
                        StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr2701098", -1, null, System.currentTimeMillis(), extra);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isNewGenderDevice) {  //默认设置为繁体
                    UserManager.setLanguage(2);
                }
                // Copied into a final local so the anonymous Runnable can read it.
                final boolean newDeviceDefaultTransCN = isNewGenderDevice;
                // Auth data and account info are written off this thread, so the open-book and
                // server-time steps below may run before User holds the new token.
                WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        applyAuthData(data);
                        if (newDeviceDefaultTransCN) {
                            ReaderConfig2.getInstance().setReadLanguage(2);
                        }
                        if (data.getUser() != null) {
                            // applyAccountInfo gets false here, so a config request is made only
                            // if the user switched.
                            applyAccountInfo(data.getUser(), false);
                        }

                        UserManager.setAuthCache(null);
                    }
                });
                // A non-zero open book id becomes the app's open book, and an OpenBookEvent asks
                // for it to be opened.
                if (data.getOpen_book_id() != 0) {
                    WKRApplication.getInstance().setOpenBookId(data.getOpen_book_id());
                    WKRApplication.getInstance().setOpenBookIdStr(String.valueOf(data.getOpen_book_id()));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new OpenBookEvent());
                }
                if (data.getOpen_detail_book_id() != 0) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new OpenBookDetailEvent());
                }
                // The sex-setting config from auth goes to the application's initial-status
                // handler.
                WKRApplication.getInstance().onInitialStatusChanged(data.getSet_sex_conf());
                if (data.getUser() != null) {
                    ConstantHelper.WIFI_PAY_TOKEN = data.getUser().getWifipaytoken();
                    WalletManager.walletUserId = data.getUser().getUnion();
                }
                // The server time is set first; the offset is written only for a positive value,
                // by the same formula as in applyAccountInfo.
                ServerTimeManager.getInstance().setServerTime(data.getServer_time());
                if (data.getServer_time() > 0) {
                    ServerTimeManager.ServerTimeEditor serverTimeEditor = ServerTimeManager.getInstance().edit();
                    serverTimeEditor.setTimeOffset(data.getServer_time() * 1000L - SystemClock.elapsedRealtime());
                    serverTimeEditor.apply();
                }

                // The new-user flag is written only while it is unset, so a later auth with is_new
                // 0 does not clear it.
                if (!WKRApplication.getInstance().hasNewUserFlag()) {
                    WKRApplication.getInstance().setNewUserFlag(data.getIs_new() == 1 ? true : false);
                }
                LogUtil.d("opt", "write end");

            } else {
                reportAuthStep("wkr2701068", String.valueOf(-2));
                if (getCachedAuth() != null) {
                    return getCachedAuth();
                }
                startAuthRetry();
                response.setCode(-1);
                return response;
            }
        }else{
            startAuthRetry();
        }
        // Reached by a success with a device id and by a non-zero code; AuthSuccessEvent follows
        // only for code 0.
        WKRApplication.getInstance().onAuthResult(response);
        if(response.getCode() == 0) {
            try {
                JSONObject extraOb = new JSONObject();
                extraOb.put("curr_page_code", WKRApplication.getInstance().getCurrentPageCode());
                StatReporter.getInstance().reportCustomEvent("", "", null, "wkr27010344", 0, "", System.currentTimeMillis(), extraOb);
            } catch(Exception e) {

            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new AuthSuccessEvent());
        }
        // Final step report: the success or failure event code, with the real response code as the
        // stage.
        reportAuthStep(response.getCode() == 0 ? "wkr2701067" : "wkr2701068", String.valueOf(response.getRealResponseCode()));
        return response;
    }

    /**
     * Fire-and-forget exposure report; nothing is posted.
     */
    public void postAdExpose(final String passback, final int size, final int duration) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                AccountService.getInstance().postAdExpose(passback, size, duration);
            }
        });
    }

    public void requestLottery() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().doLottery();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    /**
     * On success, loadAccountInfo runs right here on the background thread, so the refreshed
     * account response is posted before this save response.
     */
    public void saveAvatarNickname(final String headImg, final String nickname, final String sex) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().postAvatarNickname(headImg, nickname, sex);
                if (response.getCode() == 0) {
                    loadAccountInfo(null);
                }
                postEvent(response);
            }
        });
    }

    /**
     * Attaches the free storage size and the app's storage use to the feedback, logs both, and
     * posts the answer tagged "FeedBack" with no empty-data rewrite.
     */
    public void submitFeedback(final String content, final String identifier, final String contact) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                long sdCardRestSize = FileSizeUtils.getSdCardRestSize();
                long appSDCardSize = FileSizeUtils.getAppSdCardSize();
                LogUtil.i("FileSizeUtils", "sdCardRestSize = " + sdCardRestSize + " appSDCardSize = " + appSDCardSize);
                BaseRespBean response = AccountService.getInstance().feedbackAdd(content, identifier, contact, appSDCardSize, sdCardRestSize);
                response.setTag("FeedBack");
                postEvent(response);
            }
        });
    }


    /**
     * Fire-and-forget; the response is dropped.
     */
    public void reportCommonEvent(final int ctype, final int action, final int requestCode, final int resultCode, final int originRatio, final int currentRatio, final int scene, final String extra) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                AccountService.getInstance().reportCommonEvent(ctype, action, requestCode, resultCode, originRatio, currentRatio, scene, extra);
            }
        });
    }

    /**
     * Wraps getAvatarList on a background thread and tags its answer.
     */
    public void loadAvatarList(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                AvatarListRespBean response = getAvatarList();
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    public AvatarListRespBean getAvatarList() {
        AvatarListRespBean response = AccountService.getInstance().getAvatarList();
        if (response.getCode() == 0 && !response.hasData()) {
            response.setCode(-1);
        }
        return response;
    }

    /**
     * Reports the charge activity on a page; success notifies charge task 3, and the response is
     * not posted.
     */
    public void reportChargeActivityShow(final int id, final int duration, final int ctype, final int action, final double coin, final int passback, final int actRedPack) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().reportPageCancelActivity(id, duration, ctype, action, coin, passback, actRedPack);
                if (response.getCode() == 0) {
                    ChargeTaskManager.getInstance().notifyTask(3);
                }
            }
        });
    }

    public void reportRedPacketEvent(final int eventType, final String showTexts, final int showForm, final int showCount) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                AccountService.getInstance().reportRedPacketEvent(eventType, showTexts, showForm, showCount);
            }
        });
    }

    /**
     * Saves the avatar and nickname ids and shows a toast for success or failure only when
     * showToast is set. Success also reloads account info on this thread, which posts the account
     * response.
     */
    public void updateUserProfile(final boolean showToast, final String avatarId, final String nicknameGroupId, final String nicknameId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().postAvatarNickname(avatarId, nicknameGroupId, nicknameId);
                if (response.getCode() == 0) {
                    if (showToast) {
                        ToastUtil.show("保存成功");
                    }
                    loadAccountInfo(null);
                } else {
                    if (showToast) {
                        ToastUtil.show("头像昵称保存失败，可在我的页面设置");
                    }
                }
            }
        });
    }

    public void gainEarnOnlineTask(final int taskId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().gainEarnOnlineTask(taskId);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void getCashOutInfo() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getCashOutList();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void loadCashOutProcess(final String transId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getCashOutProcess(transId);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void getEarnOnlineDetail() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // 1 on Wi-Fi, 0 on any other network.
                int netType = NetworkUtils.isWifi(WKRApplication.getInstance()) ? 1 : 0;
                BaseRespBean response = AccountService.getInstance().getEarnOnlineDetail(netType);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void loadRewardHistory(final int sex, final int currentPage, final boolean fromCache) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = null;
                // fromCache chooses cache(86,400) over cache(0) for the request; the charge and
                // pay history loaders use the same pair.
                if (fromCache) {
                    response = AccountService.getInstance().cache(24 * 60 * 60).rewardHistory(sex, currentPage);
                } else {
                    response = AccountService.getInstance().cache(0).rewardHistory(sex, currentPage);
                }
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void loadChargeCoupon(final String tag, final int bookId, final int chapterId, final int source, final int price) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getChargeCoupon(bookId, source, price);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                // The chapter id is not sent to the server, so it is written into the returned
                // data for the screen that asked.
                if (response.getCode() == 0) {
                    ((ChargeIncentiveCouponRespBean.DataBean) response.getData()).chapterId = chapterId;
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    public void loadCoupons(final int currentPage, final int pageSize) {

        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = null;
                response = AccountService.getInstance().getCoupons(currentPage, pageSize);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void loadAutoBuyList(final int currentPage, final int pageSize) {

        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = null;
                response = AccountService.getInstance().autoBuyList(currentPage, pageSize);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    /**
     * Reports one stat event before the save and one after it with the result code. Errors while
     * building either event are swallowed, so the save request still runs.
     */
    public void saveMobile(final int net, final String imei, final String mobile, final int step, final int type) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                try
                {
                    JSONObject extraOb = new JSONObject();
                    extraOb.put("step", step);
                    extraOb.put("type", type);
                    try {
                        extraOb.put("net_type", net);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatReporter.getInstance().reportCustomEvent("", "", null, "wkr27010163", 0, "", System.currentTimeMillis(), extraOb);
                }catch(Exception e){

                }
                BaseRespBean response = AccountService.getInstance().saveMobile(net, imei, mobile, step, type);
                try
                {
                    JSONObject extraOb = new JSONObject();
                    extraOb.put("step", step);
                    extraOb.put("type", type);
                    extraOb.put("resultCode", response.getCode());
                    try {
                        extraOb.put("net_type", net);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatReporter.getInstance().reportCustomEvent("", "", null, "wkr27010159", 0, "", System.currentTimeMillis(), extraOb);
                }catch(Exception e){

                }
                // Posted straight to the default EventBus, with no empty-data rewrite and no tag.
                org.greenrobot.eventbus.EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * A success with data is stored in ReaderConfig2 before posting. applyAccountInfo and charge
     * call this with a null tag.
     */
    public void loadChargeValueType(final Object tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<ChargeValueTypeResBean.DataBean> response = AccountService.getInstance().getChargeValueType();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                } else if (response.getCode() == 0) {
                    ChargeValueTypeResBean.DataBean data = response.getData();
                    ReaderConfig2.getInstance().setChargeValueType(data);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    public void setDhid(final String dhid) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The response is posted as it came, without the empty-data rewrite.
                BaseRespBean response = AccountService.getInstance().setDhid(dhid);
                postEvent(response);
            }
        });
    }

    /**
     * Fire-and-forget variant; nothing is posted.
     */
    public void setDhidV2(final String dhid) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                AccountService.getInstance().setDhidV2(dhid);
            }
        });
    }

    /**
     * Joins the process ids and the book ids into comma lists with a trailing comma: process ids
     * 11 and 12 give "11,12,", and a null or empty list gives an empty string. The response gets
     * the scene and is posted directly; success also posts RefreshRecommendEven.
     */
    public void setReaderPreference(List<ReaderPerferenceResp.Data.ListBeanX.ListBean> list, ArrayList<LocalPushDataBean.DataBean.BookInfo> secondlist, String scene) {

        runOnBackground(new Runnable() {
            @Override
            public void run() {
                StringBuilder processidString = new StringBuilder();
                if(list != null && !list.isEmpty()){
                    for (ReaderPerferenceResp.Data.ListBeanX.ListBean bean: list) {
                        processidString.append(bean.getProcess_id()).append(",");
                    }
                }
                StringBuilder bookIdString = new StringBuilder();
                if(secondlist != null && !secondlist.isEmpty()){
                    for (LocalPushDataBean.DataBean.BookInfo bean : secondlist) {
                        bookIdString.append(bean.getBook_id()).append(",");
                    }
                }
                SetReaderPerferenceResp response = AccountService.getInstance().setReaderPerference(processidString.toString(), bookIdString.toString());
                response.setScene(scene);
                org.greenrobot.eventbus.EventBus.getDefault().post(response);
                if (response.getCode() == 0) {
                    postEvent(new RefreshRecommendEven());
                }
            }
        });
    }

    /**
     * setReaderPreference with the scene "scene_normal".
     */
    public void syncReaderPreference(List<ReaderPerferenceResp.Data.ListBeanX.ListBean> list, ArrayList<LocalPushDataBean.DataBean.BookInfo> secondlist) {
        setReaderPreference(list, secondlist, "scene_normal");
    }

    public void setNickName(final String name) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                NickNameRespBean response = AccountService.getInstance().setNickName(name);
                postEvent(response);
            }
        });
    }

    /**
     * setSexWithTag with an empty tag.
     */
    public void setSex(final int sex) {

        setSexWithTag(sex, "");
    }

    /**
     * Skipped when the user has a non-zero auth mode. Otherwise the sex tied to the book is
     * written into User, with no event.
     */
    public void syncSexByBook(final int book_id) {
        if (User.getInstance().getAuthMode() != 0) {
            return;
        }
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<BookSexRespBean.DataBean> response = AccountService.getInstance().getSexByBook(book_id);
                if (response.getCode() == 0 && response.hasData()) {
                    int dstSex = response.getData().getSex();
                    User.getInstance().setSex(dstSex);
                }
            }
        });
    }

    public void requestFastPayList() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getFastPayList();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    /**
     * Asks for a strong-remind push and opens PushStrongRemindActivity for it unless its id is in
     * the stored show history. A user who is not logged in sends an empty user id and gender 0.
     */
    public void checkPushStrongRemind() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                String userid = "";
                int gender = 0;
                if (UserManager.isLoggedIn()) {
                    userid = UserManager.getUserAccount().id;
                    gender = User.getInstance().getSex();
                }
                BaseRespBean<PushStrongRemindRespBean.DataBean> response = AccountService.getInstance().getPushStrongRemind(userid, gender);
                if (response.getCode() == 0 && response.hasData()) {
                    String allId = PrefsHelper.getStrongRemindShowHistory();
                    // The history is a comma list; a match on the returned id returns here and
                    // nothing is shown.
                    String[] temp = allId.split(",");
                    if (temp.length != 0) {
                        for (String t : temp) {
                            if (response.getData().getId().equals(t)) {
                                return;
                            }
                        }
                    }

                    // A remind activity still open is finished first, so only one is on screen.
                    if (WKRApplication.getInstance().getPushStrongRemindActivity() != null) {
                        WKRApplication.getInstance().getPushStrongRemindActivity().finish();
                        WKRApplication.getInstance().setPushStrongRemindActivity(null);
                    }
                    Intent welcomeIntent = new Intent(WKRApplication.getInstance(), PushStrongRemindActivity.class);
                    welcomeIntent.setPackage(WKRApplication.getInstance().getPackageName());
                    welcomeIntent.putExtra("show_location", response.getData().getStyle());
                    welcomeIntent.putExtra("show_data", (Serializable) response.getData());
                    welcomeIntent.putExtra("wkwfreader.intent.action.SKIP_WELCOME", true);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an activity.
                    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    WKRApplication.getInstance().startActivity(welcomeIntent);
                }
            }
        });
    }

    public void requestFastPayInfo(final String transId, final int orderType, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getFastPayInfo(transId, orderType);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * Places a charge order and posts the answer tagged with tag. ChargeState.charged is set
     * whatever the outcome.
     */
    public void charge(final String uid, final double coin, final boolean isCooperate,
                        final int ctype, final int ways, final String coupon, final String token, final Object tag,
                        final int book_id, final int remarkid, final int isYunPayDefault, final int paywayId, final String ip,
                        final int activity_id, final int activity_card_id, final int pay_source, final long local_server_diff_time) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().charge(uid, coin, isCooperate, ctype, ways, coupon, token, book_id, remarkid, isYunPayDefault, paywayId, ip, activity_id, activity_card_id, pay_source, local_server_diff_time);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                // refresh_charge_way 1 reloads the charge types untagged. Otherwise, code 201102
                // reloads them tagged with the caller's tag, so that caller gets the new list.
                if (response.hasData() && ((ChargeRespBean.DataBean)response.getData()).getRefresh_charge_way() == 1) {

                    loadChargeValueType(null);
                } else if (201102 == response.getCode())
                {
                    loadChargeValueType(tag);
                }
                // A discount-pay block in a successful answer notifies charge task 4.
                if (response.getCode() == 0 && ((ChargeRespBean.DataBean) response.getData()).discount_pay != null) {
                        ChargeTaskManager.getInstance().notifyTask(4);
                    }
                ChargeState.charged = true;
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * Calls charge with isYunPayDefault, activity_card_id, pay_source and local_server_diff_time
     * all set to 0.
     */
    public void chargeShort(String uid, double coin, boolean isCooperate,
                            int ctype, int ways, String coupon, String token, Object tag,
                            int book_id, int remarkid, int paywayId, String ip, int activity_id) {
        charge(uid, coin, isCooperate,
                ctype, ways, coupon, token, tag,
                book_id, remarkid, 0, paywayId, ip, activity_id, 0, 0, 0);
    }

    public void cancelCharge(final long userId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().chargeCancel(userId);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void loadChargeHistory(final int sex, final int currentPage, final boolean fromCache) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = null;
                if (fromCache) {
                    response = AccountService.getInstance().cache(24 * 60 * 60).chargeHistory(sex, currentPage);
                } else {
                    response = AccountService.getInstance().cache(0).chargeHistory(sex, currentPage);
                }
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void refreshAccountInfo(Object tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                loadAccountInfo(tag);
            }
        });
    }

    public void loadPayHistory(final int sex, final int currentPage, final boolean fromCache) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = null;
                if (fromCache) {
                    response = AccountService.getInstance().cache(24 * 60 * 60).payHistory(sex, currentPage);
                } else {
                    response = AccountService.getInstance().cache(0).payHistory(sex, currentPage);
                }
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void loadPayDiscountOrder(final String tag, final long orderId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getPayDiscountOrderInfo(orderId);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * Asks for charge ways and sends a bitmask of the pay apps on the device: bits 1 and 4 come
     * from two installed-package checks and bit 2 from whether a scheme can be opened. Example:
     * first and third present, second absent gives 1 | 4 = 5.
     */
    public void chargeWay(final int type, final String productId, final Object tag, int payacitivity, int refreshcode, int isYunPayDefault, int top_recharge_type) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = null;
                int apps = 0;
                if (ClickUtils.isAppInstalled(WKRApplication.getInstance(), "com.tencent.mm")) {
                    apps |= 1;
                }
                if (ClickUtils.canOpenScheme(WKRApplication.getInstance(), "alipays://platformapi/startApp")) {
                    apps |= 2;
                }
                if (ClickUtils.isAppInstalled(WKRApplication.getInstance(), "com.snda.wifilocating")) {
                    apps |= 4;
                }
                String channel = ReaderConfig2.getInstance().getChannelName();

                // ActionTracker records step 1 before the request and step 2 only on a success
                // with data.
                ActionTracker.track("account", 0, 0, "1");
                response = AccountService.getInstance().chargeWay(type, productId,
                        payacitivity, refreshcode, isYunPayDefault, channel, apps, top_recharge_type);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                if (response.getCode() == 0 && response.hasData()) {
                    ActionTracker.track("account", 0, 0, "2");
                }
                // A null tag leaves the response's tag as it came back.
                if (tag != null) {
                    response.setTag(tag);
                }
                postEvent(response);
            }
        });
    }

    /**
     * Runs on the caller's thread and returns the response; an empty success becomes -1.
     */
    @WorkerThread
    public TreasureBowlRespBean getTreasureBowl(int gender) {
        TreasureBowlRespBean response = AccountService.getInstance().getTreasureBowl(gender);
        if (response.getCode() == 0 && !response.hasData()) {
            response.setCode(-1);
        }
        return response;
    }

    public void loadUserLevel() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getUserLevel();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    /**
     * Hands a successful feed to the application; nothing is posted.
     */
    public void loadWifiGuardPushFeed(final String source) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getWifiGuardPushFeed(source);
                if (response.getCode() == 0 && response.hasData()) {
                    WKRApplication.getInstance().handleGuardPushFeed((GuardPushFeedRespBean.DataBean) response.getData());
                }
            }
        });
    }

    /**
     * The same account merge as loadAccountInfo, but it returns the data instead of posting. It
     * returns null for a null response, and on an empty success the code becomes -1 and null is
     * returned.
     */
    @WorkerThread
    public AccountInfoRespBean.DataBean getAccountInfo() {
        BaseRespBean<AccountInfoRespBean.DataBean> response = AccountService.getInstance().getInfo();
        if (response == null) {
            return null;
        }
        if (response.getCode() == 0) {
            if (response.hasData()) {
                AccountInfoRespBean.DataBean dataBean = response.getData();
                applyAccountInfo(dataBean, false);
                ServerTimeManager.getInstance().setServerTime(dataBean.getServer_time());
                // is_refresh 1 refreshes global config with false and 2 with true; other values
                // skip the refresh.
                if (dataBean.getIs_refresh() == 1) {
                    GlobalConfigManager.getInstance().refresh(false);
                } else if (dataBean.getIs_refresh() == 2) {
                    GlobalConfigManager.getInstance().refresh(true);
                }
            } else {
                response.setCode(-1);
            }
        }
        return response.getData();
    }

    /**
     * Runs the request on the calling thread, merges a successful payload through applyAccountInfo
     * without forcing config, records the server time, and posts the tagged response.
     */
    @WorkerThread
    public void loadAccountInfo(Object tag) {
        BaseRespBean<AccountInfoRespBean.DataBean> response = AccountService.getInstance().getInfo();
        if (response.getCode() == 0) {
            if (response.hasData()) {
                AccountInfoRespBean.DataBean dataBean = response.getData();
                applyAccountInfo(dataBean, false);
                ServerTimeManager.getInstance().setServerTime(dataBean.getServer_time());
                if (dataBean.getIs_refresh() == 1) {
                    GlobalConfigManager.getInstance().refresh(false);
                } else if (dataBean.getIs_refresh() == 2) {
                    GlobalConfigManager.getInstance().refresh(true);
                }
            } else {
                response.setCode(-1);
            }
        }
        response.setTag(tag);
        postEvent(response);
    }

    /**
     * Asks for a common charge activity only when both the overall end time and the end time for
     * this charge type have passed, comparing in seconds.
     */
    public void getCommonChargeActivity(final String tag, final int pageType, final int chargeType) {
        long curServerSec = ServerTimeManager.getInstance().getServerTime() / 1000L;
        long commonChargeActivityEndSec = PrefsHelper.getCommonChargeEndTime();
        long commonChargeActivityPageTypeEndSec = PrefsHelper.getCommonChargePageEndTime(chargeType);
        // A negative stored end time turns the request off.
        if (commonChargeActivityEndSec < 0 || commonChargeActivityPageTypeEndSec < 0) {
            return;
        }
        // Example: server time 1,000 s, overall end 900 and page end 1,200. The page window is
        // still open, so nothing is sent.
        if (curServerSec <= commonChargeActivityEndSec || curServerSec <= commonChargeActivityPageTypeEndSec) {
            return;
        }
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<CommonChargeActivityRespBean.DataBean> response = AccountService.getInstance().getCommonChargeActivity(pageType, chargeType);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                // When the server answers with action 1, its frequency values become the next
                // overall and page end times, which gate later calls.
                if (response.getCode() == 0 && response.getData().action == 1) {
                    PrefsHelper.setCommonChargeEndTime(response.getData().frequency_all);
                    PrefsHelper.setCommonChargePageEndTime(response.getData().page_type, response.getData().frequency);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    public void signInLottery() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().signInLottery();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    /**
     * Writes the returned balance and coupon into the stored account without a
     * BalanceChangedEvent, then posts the response tagged with loadingTag.
     */
    public void gainReadTimeReward(final String loadingTag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<GainReadTimeRewardRespBean.DataBean> response = AccountService.getInstance().gainReadTimeReward();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                if (response.getCode() == 0) {
                    GainReadTimeRewardRespBean.DataBean dataBean = response.getData();
                    User.UserAccount userAccount = UserManager.getUserAccount();
                    userAccount.balance = dataBean.getBalance();
                    userAccount.coupon = dataBean.getCoupon();
                    UserManager.saveAccountJson(new JsonConverter().toJson(userAccount));
                }
                response.setTag(loadingTag);
                postEvent(response);
            }
        });
    }

    public void loadComplianceList() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getComplianceList();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    /**
     * Fire-and-forget exposure report; nothing is posted.
     */
    public void postVipLinkExpose(final int channel, final int linkType, final String passback) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                AccountService.getInstance().postVipLinkExpose(channel, linkType, passback);

            }
        });
    }


    public void gainEarnOnlineTreasureBox() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().gainEarnOnlineTreasureBox();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void loadReadTimeRewardDetail(final String loadingTag, final int page, final int pageSize) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().postReadTimeRewardDetail(page, pageSize);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(loadingTag);
                postEvent(response);
            }

        });
    }

    /**
     * The about request is made with cache(-86,400), and an empty success becomes -1.
     */
    public void requestAbout() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().cache(-24 * 60 * 60).getAbout();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });

    }

    /**
     * Runs on the caller's thread. Builds a lowercase brand-model id with spaces turned into
     * hyphens (brand "Foo" and model "Bar 2" give "foo-bar-2") plus the list from
     * ClickUtils.getAppList, then asks for a sex guess. With no stored account id no request is
     * made; otherwise sLaunchCount becomes 1 and the response goes straight to EventBus.
     */
    public void detectSex() {
        String uniqueId = "";
        ArrayList<String> bookIds = null;
        try {
            uniqueId = Build.BRAND + "-" + Build.MODEL;
            uniqueId = uniqueId.replace(' ', '-');
            uniqueId = uniqueId.toLowerCase();
            bookIds = ClickUtils.getAppList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(uniqueId) || (bookIds != null && bookIds.size() != 0)) {
            String tempUserId = null;
            if (UserManager.getUserAccount() != null) {
                tempUserId = UserManager.getUserAccount().id;
            }
            if (tempUserId == null) {
                return;
            }
            SexDetectIndexRespBean response = AccountService.getInstance().sexDetectIndex(uniqueId, bookIds);
            WKRApplication.sLaunchCount = 1;
            org.greenrobot.eventbus.EventBus.getDefault().post(response);
        }
    }

    public void loadEarnList(final int page, final int type, final int pageSize) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getEarnListInfo(type, page, pageSize);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                // The earn list's page takes the answers of its own earn type by this tag.
                response.setTag(type);
                postEvent(response);
            }
        });
    }

    public void bindFriend(final String friendUserId, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().bindFriend(friendUserId);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    public void loadEarnInfo(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getEarnInfo();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * Writes the returned balance and coupon into the stored account without a BalanceChangedEvent
     * before posting.
     */
    public void getLevelCoupon(final int level, final int action) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<GetCouponRespBean.DataBean> response = AccountService.getInstance().getLevelCoupon(level, action);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                if (response.getCode() == 0) {
                    User.UserAccount account = UserManager.getUserAccount();
                    account.balance = response.getData().balance;
                    account.coupon = response.getData().coupon;
                    UserManager.saveAccountJson(new JsonConverter().toJson(account));
                }
                postEvent(response);
            }
        });
    }

    /**
     * Mirrors authLogin: on a logout that moves to a different id, the old account goes
     * into the switch event and the login reward state is reset. The pay token is cleared on any
     * code-0 response with data.
     */
    public void logout(String extra) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<AccountInfoRespBean.DataBean> response = AccountService.getInstance().logout();
                if (response.getCode() == 0 && UserManager.getUserAccount() != null && UserManager.getUserAccount().id != null && response.getData() != null) {
                    if (!UserManager.getUserAccount().id.equals(response.getData().getId())) {
                        postEvent(new UserAccountSwitchEvent(UserAccountSwitchEvent.Operate.LOGIN_OUT, response.getData(), UserManager.getUserAccount()));
                        PrefsHelper.setLoginRewardState(0);
                        PrefsHelper.setLoginRewardCount(0);
                        PrefsHelper.setLoginTime(0L);
                    } else {
                        UserInfoCache.getInstance().reload();
                    }
                    ConstantHelper.WIFI_PAY_TOKEN = null;
                    WalletManager.walletUserId = null;
                }
                // applyAccountInfo gets refreshConfig true, as in authLogin; an empty payload, or
                // one with no id, becomes -1.
                if (response.getCode() == 0 &&
                        (!response.hasData() || !applyAccountInfo(response.getData(), true))) {
                    response.setCode(-1);
                }
                response.setTag(extra);
                postEvent(response);
            }
        });
    }

    public void loadChargeAccounts(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getChargeAcList();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * The styles "sign" and "vip" send vip type 0, and other styles send FeatureConfig's type.
     */
    public void loadVipList(final String tag, final String style) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                int vipType = 0;
                if (!"sign".equals(style) && !"vip".equals(style)) {
                    vipType = FeatureConfig.getVipListType();
                }
                BaseRespBean<VipListRespBean.DataBean> response = AccountService.getInstance().showVipList(style, vipType);
                if (response.getCode() == 0 && response.hasData()) {
                    List<VipListRespBean.DataBean.VipItemsBean> vipitems = response.getData().getVipitems();
                    // Only a "read"-style list with items replaces vipItems; other styles are just
                    // posted.
                    if (vipitems != null && "read".equals(style)) {
                        synchronized (vipItems) {
                            vipItems.clear();
                            vipItems.addAll(vipitems);
                        }
                    }

                }
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * Picks the first non-null item that has continue_buy 0, no pay-way list, or a pay-way list
     * containing the default pay way's icon, and passes its real price to MoneyUtils.fenToYuan. No
     * match, or an empty list, passes 0. Example: items [continue_buy 1 with ways lacking the
     * icon, continue_buy 0 priced 1500] give 1500.
     */
    public double getVipPrice() {
        int price = 0;
        synchronized (vipItems) {
            if (vipItems.size() > 0) {
                PayWaysBean bean = PayWayUtil.getDefaultPayWay(WKRApplication.getInstance(), null);
                String payWayId = bean == null ? "" : bean.getIcon();
                for (VipListRespBean.DataBean.VipItemsBean vipItemsBean : vipItems) {
                    if (vipItemsBean == null)
                        continue;
                    if (vipItemsBean.continue_buy == 0
                            || vipItemsBean.support_pay_way == null
                            || vipItemsBean.support_pay_way.contains(payWayId)) {
                        price = vipItemsBean.getReal_price();
                        break;
                    }
                }
            }
        }
        return MoneyUtils.fenToYuan(price);
    }

    /**
     * Same as loadVipList, but it stamps bookId on the response for the screen that asked.
     */
    public void loadVipListWithBook(final String tag, final String style, final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                int vipType = 0;
                if (!"sign".equals(style) && !"vip".equals(style)) {
                    vipType = FeatureConfig.getVipListType();
                }
                VipListRespBean response = AccountService.getInstance().showVipList(style, vipType);
                if (response.getCode() == 0 && response.hasData()) {
                    List<VipListRespBean.DataBean.VipItemsBean> vipitems = response.getData().getVipitems();
                    if (vipitems != null && "read".equals(style)) {
                        synchronized (vipItems) {
                            vipItems.clear();
                            vipItems.addAll(vipitems);
                        }
                    }

                }
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setBook_id(bookId);
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    public AuthRespBean.DataBean.JumpUrlBean getJumpUrlInfo() {
        return jumpUrlInfo;
    }

    /**
     * Joins an activity and posts the tagged response with no empty-data rewrite.
     */
    public void takeInActivity(final int activity_id, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().requestLimit(1).takeInActivity(activity_id);
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * Runs authDevice in the background and posts the AuthRespBean directly to the default
     * EventBus. The retries and events from deviceAuth still happen.
     */
    public void authDeviceAsync() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                AuthRespBean response = authDevice();
                org.greenrobot.eventbus.EventBus.getDefault().post(response);
            }
        });
    }

    public void loadMyCoupons(final int currentPage, final int pageSize) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getMyCoupons(currentPage, pageSize);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    public void uploadAvatar(final String path) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().uploadAvatar(path);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }

    /**
     * When the answer names a book, the max display times are stored and the lock prompt is shown
     * through BookLockHelper; nothing is posted.
     */
    public void checkBookLockRec(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<BookLockRecRespBean.DataBean> response = AccountService.getInstance().bookLockRec(bookId);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                if (response.getCode() == 0 && response.hasData() && response.getData().getBook() != null) {

                    PrefsHelper.setBookLockMaxTimes(response.getData().getMax_times());
                    BookLockHelper.show(WKRApplication.getInstance(), response.getData().getBook());
                }
            }
        });
    }

    /**
     * Sends the sex only when the login mode is non-zero or privacy is agreed; otherwise the call
     * does nothing and no event arrives. The response is wrapped in SexChangeEevnt with the tag
     * and posted to the default EventBus.
     */
    public void setSexWithTag(final int sex, final String tag) {
        if (UserManager.getLoginMode() != 0
                || ReaderConfig.isPrivacyAgreed()) {
            runOnBackground(new Runnable() {
                @Override
                public void run() {
                    BaseRespBean response = AccountService.getInstance().setSex(sex);
                    if (response.getCode() == 0 && !response.hasData()) {
                        response.setCode(-1);
                    }
                    BaseEvent sexChangeEevnt = new SexChangeEevnt();
                    sexChangeEevnt.setTag(tag);
                    sexChangeEevnt.setData(response);
                    org.greenrobot.eventbus.EventBus.getDefault().post(sexChangeEevnt);
                }
            });
        }
    }

    public void loadEnjoyReadSignInfo(final String tag, final int signType) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getEnjoyReadSignInfo(signType);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * On success it marks the user signed in, allows pulling apps, and posts a synthetic
     * SignInDetailRespBean with code 0, built from the signin part, before the index response. The
     * tag goes into the request, not onto the response.
     */
    public void signIn(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<SignInIndexRespBean.DataBean> response = AccountService.getInstance().setSignInIndex(tag);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                if (response.getCode() == 0) {
                    WKRApplication.getInstance().setCanPullApp(true);
                    SignInHelper.getInstance().setSignedIn(true);
                    BaseRespBean<SignInDetailRespBean.DataBean> detailResponse = new SignInDetailRespBean();
                    detailResponse.setCode(0);
                    detailResponse.setData(response.getData().getSignin());
                    postEvent(detailResponse);
                }
                postEvent(response);
            }
        });
    }

    public void getSignInDetail(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<SignInDetailRespBean.DataBean> response = AccountService.getInstance().getSignInDetail();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * getSignInDetail with a null tag.
     */
    public void getSignInDetail() {
        getSignInDetail(null);
    }

    public void checkSignInDaily() {
        // Skips the call while the "signInChkday" throttle key is busy.
        if (RequestThrottle.isBusy("signInChkday")) {
            return;
        }
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseRespBean<SignInChkdayRespBean.DataBean> response = AccountService.getInstance().signInChkday();
                    if (response.getCode() == 0 && !response.hasData()) {
                        response.setCode(-1);
                    }
                    if (response.getCode() == 0) {
                        SignInChkdayRespBean.DataBean data = response.getData();
                        if (data != null) {
                            WKRApplication application = WKRApplication.getInstance();
                            // is_signin 1 allows pulling apps and marks the user signed in; 0
                            // triggers the reminder and marks them not signed in.
                            application.setCanPullApp(response.getData().getIs_signin() == 1);
                            if (response.getData().getIs_signin() == 0) {//打卡提醒
                                SignInHelper.getInstance().remind();
                                SignInHelper.getInstance().setSignedIn(false);
                            } else {
                                SignInHelper.getInstance().setSignedIn(true);
                            }
                            // Push status 1 enables sign-in push, and the push config is stored as
                            // received, even when null.
                            SignInHelper.getInstance().setPushEnabled(response.getData().getPush_status() == 1);
                            SignInChkdayRespBean.SignPushConfig signPushConfig = response.getData().getPush_conf();
                            SignInHelper.getInstance().setPushConfig(signPushConfig);
                        }
                    }
                    postEvent(response);
                } finally {
                    // Releases the throttle key whatever the request did, exceptions included, so
                    // a later call can run.
                    RequestThrottle.release("signInChkday");
                }
            }
        });
    }

    public void loadSignInRecommendBooks(final boolean refresh) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                SignInRecommendBooksRespBean response = AccountService.getInstance().signInRecommendBooks();
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setRefresh(refresh);
                postEvent(response);
            }
        });
    }

    /**
     * Writes the new balance, coupon and subscribe data into the stored account, and posts
     * subscribe and balance change events when those values moved, before the tagged purchase
     * response.
     */
    public void buyTimeSubscribe(final int type, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<TimeSubscribeBuyRespBean.DataBean> response = AccountService.getInstance().buyTimeSubscribe(type);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                if (response.getCode() == 0) {
                    User.UserAccount userAccount = UserManager.getUserAccount();
                    int oldSubscribeStatus = DeviceUtils.getTimeSubscribeStatus();
                    int oldBalance = userAccount.balance + userAccount.coupon;
                    userAccount.balance = response.getData().getBalance();
                    userAccount.coupon = response.getData().getCoupon();
                    TimeSubscribeBuyRespBean.TimeSubscribeInfo timeSubscribeInfo = response.getData().getTime_subscribe_info();
                    // The offset and the subscribe end time are written only when a subscribe
                    // block came back.
                    if (timeSubscribeInfo != null) {
                        if (userAccount.time_subscribe_info != null) {
                            userAccount.time_subscribe_info.setSubscribe_endtime(timeSubscribeInfo.getSubscribe_endtime());
                            userAccount.time_subscribe_info.setSubscribe_status(timeSubscribeInfo.getSubscribe_status());
                        }
                        ServerTimeManager.ServerTimeEditor serverTimeEditor = ServerTimeManager.getInstance().edit();
                        serverTimeEditor.setTimeOffset(response.getData().server_time * 1000L - SystemClock.elapsedRealtime());
                        serverTimeEditor.setSubscribeEndTime(timeSubscribeInfo.getSubscribe_endtime() * 1000L);
                        serverTimeEditor.apply();
                    }
                    UserManager.saveAccountJson(new JsonConverter().toJson(userAccount));
                    if (DeviceUtils.isTimeSubscribeOpen()
                    && oldSubscribeStatus != DeviceUtils.getTimeSubscribeStatus()) {
                        postEvent(new TimeSubscribeChangeEvent());
                    }

                    if (oldBalance != userAccount.balance + userAccount.coupon) {
                        postEvent(new BalanceChangedEvent(tag));
                    }
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * For type 1, a failed report is saved to BookConsumeDbHelper keyed by isOn and adId; a
     * successful one deletes that row and notifies AdConsumeManager, and nothing is posted. Other
     * types are posted tagged with the type, and only type 0 turns an empty success into -1.
     */
    public void reportActiveEvent(final int isOn, final int type, final int adId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().activeReport(isOn, type, adId);
                if (type == 1) {
                    if (response.getCode() != 0) {
                        BookConsumeReportModel entity = new BookConsumeReportModel(isOn, adId);
                        BookConsumeDbHelper.getInstance().insert(entity);
                    } else {
                        BookConsumeDbHelper.getInstance().delete(isOn, adId);
                        AdConsumeManager.getInstance().onConsumeReported(adId);
                    }
                    return;
                }
                if (type == 0) {
                    if (response.getCode() == 0 && !response.hasData()) {
                        response.setCode(-1);
                    }
                }
                response.setTag(type);
                postEvent(response);
            }
        });
    }

    public void giftReward(final int userId, final int giftBoxId, final int giftCardId, final int sex, int messageType, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<GiftRewardRespBean.DataBean> response = AccountService.getInstance().giftReward(userId, giftBoxId, giftCardId, sex, messageType);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                // Writes the returned balance and coupon into the stored account without a
                // BalanceChangedEvent before posting.
                if (response.getCode() == 0) {
                    GiftRewardRespBean.DataBean data = response.getData();
                    User.UserAccount account = UserManager.getUserAccount();
                    account.balance = data.getBalance();
                    account.coupon = data.getCoupon();
                    UserManager.saveAccountJson(new JsonConverter().toJson(account));
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    public void loadRewardResidualEquity(final int sex) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getRewardResidualEquity(sex);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                // Posted straight to the default EventBus, with no tag.
                org.greenrobot.eventbus.EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * Uses transfer_type 0 and red-packet type -1; the trans type string goes in the accountNo
     * position of withdraw.
     */
    public void withdrawByWeChat(final int amount, final String transType, final String tag) {
        withdraw(amount, 0, -1, "", "", transType, tag);
    }

    /**
     * transType becomes transfer_type, and the account name and number are empty.
     */
    public void withdrawToWallet(final int amount, final int transType, final String tag) {
        withdraw(amount, transType, -1, "", "", "", tag);
    }

    public void withdraw(final int amount, final int transfer_type, final int play_life_red_packet_type, final String transAmount, final String accountName, final String accountNo, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<WithDrawRespBean.DataBean> response = AccountService.getInstance().withDrawlViaWifiPay(amount, transfer_type, play_life_red_packet_type, transAmount, accountName, accountNo);
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                // transfer_type is copied into any returned data, even on an error code, so
                // listeners can read it from the data.
                if (response.getData() != null) {
                    response.getData().setTransfer_type(transfer_type);
                }
                response.setTag(tag);
                postEvent(response);
            }
        });
    }

    /**
     * Runs on the caller's thread with cache(0); an empty success becomes -1.
     */
    public PopOpRespBean getPopOp(final String id) {
        PopOpRespBean response = AccountService.getInstance().cache(0).getPopOp(id);
        if (response.getCode() == 0 && !response.hasData()) {
            response.setCode(-1);
        }
        return response;
    }

    /**
     * Reports the exposure string (estr) of an activity, banner or shelf item; type 0 is a show,
     * 1 a click. An empty estr is not reported.
     */
    public void reportEstr(final String estr, final int type, final int position) {
        if (TextUtils.isEmpty(estr)) {
            return;
        }
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                StatService.getInstance().reportEstr(estr, type, position);
            }
        });
    }

    /**
     * The shelf opened this book by itself; it becomes the app's open book.
     */
    public void markAutoOpenBook(int bookId) {
        WKRApplication.getInstance().setOpenBookId(bookId);
        WKRApplication.getInstance().setOpenBookIdStr(String.valueOf(bookId));
    }

    /**
     * Asks whether the user may use the book for the action ("read" for a VIP read); the answer
     * is posted tagged with the action.
     */
    public void requestBookAuth(final String bookId, final String action) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = AccountService.getInstance().getBookAuth(bookId, action);
                // An empty success becomes -1 before the action tag is set.
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                response.setTag(action);
                postEvent(response);
            }
        });
    }
}
