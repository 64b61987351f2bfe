package com.zennora.reader.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.ConfigCacheUtil;
import com.zennora.reader.util.UserManager;

/**
 * App-wide flags of this install: the privacy agreement, the auth and login state, the personal
 * ad switch and small counters of the pages, kept in the "reader_config" preferences file; the
 * server's switches come from the config cache.
 */
public class ReaderConfig {

    private static final String PREFS_NAME = "reader_config";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_PRIVACY_LOGIN_CONFIRMED = "privacy_login_confirmed";
    private static final String KEY_PERSONAL_AD = "personal_ad_status";
    private static final String KEY_AUTH_DONE = "auth_done";
    private static final String KEY_AUTH_REQUESTED = "auth_requested";
    private static final String KEY_ACCOUNT_INFO_REQUESTED = "account_info_requested";
    private static final String KEY_LOGIN_CLICKED = "login_clicked";
    private static final String KEY_LOTTERY_SHOWN = "lottery_shown";
    private static final String KEY_GUIDE_SHOWN = "guide_shown_";
    private static final String KEY_VIP_GUIDE_SHOWN = "vip_guide_shown";
    private static final String KEY_VIP_POPUP_COUNT = "vip_popup_count";
    private static final String KEY_BATCH_VIP_SHOW_COUNT = "batch_subscribe_vip_show_count";
    private static final String KEY_BATCH_VIP_NEVER_REMIND = "batch_subscribe_vip_never_remind";
    private static final String KEY_AUTO_REFRESH_COUNT = "auto_refresh_count";
    private static final String KEY_RANK_SHOW_COUNT = "rank_show_count";
    private static final String KEY_RANK_SHOW_DATE = "rank_show_date";
    private static final String KEY_LAST_CHAPTER = "last_chapter";
    private static final String KEY_LIMIT_TIP_SHOWN = "limit_tip_shown";

    private static SharedPreferences prefs() {
        return WKRApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    // Privacy agreement: one flag under the names the pages use.

    public static boolean isPrivacyAgreed() {
        return getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        putBoolean(KEY_PRIVACY_AGREED, agreed);
    }

    public static boolean isPermissionAgreed() {
        return isPrivacyAgreed();
    }

    public static boolean isPrivacyPolicyAgreed() {
        return isPrivacyAgreed();
    }

    public static boolean isUserAgreementAgreed() {
        return isPrivacyAgreed();
    }

    public static boolean isPrivacyConfirmed() {
        return getBoolean(KEY_PRIVACY_LOGIN_CONFIRMED, false);
    }

    /**
     * The agreement ticked on a login page.
     */
    public static void setPrivacyLoginConfirmed(boolean confirmed) {
        putBoolean(KEY_PRIVACY_LOGIN_CONFIRMED, confirmed);
        if (confirmed) {
            setPrivacyAgreed(true);
        }
    }

    /**
     * The server asks for the agreement before the app does anything else.
     */
    public static boolean isPrivacyCheckEnabled() {
        return ConfigCacheUtil.getInt("privacy_check_switch", 1) == 1;
    }

    /**
     * The server asks for the privacy dialog before the pages that personalise.
     */
    public static boolean isPrivacyDialogEnabled() {
        return ConfigCacheUtil.getInt("privacy_dialog_switch", 1) == 1;
    }

    // Auth and login

    public static boolean isAuthDone() {
        return getBoolean(KEY_AUTH_DONE, false);
    }

    public static void setAuthFlag(boolean done) {
        putBoolean(KEY_AUTH_DONE, done);
    }

    public static void setAuthRequested(boolean requested) {
        putBoolean(KEY_AUTH_REQUESTED, requested);
    }

    public static void setAccountInfoRequested(boolean requested) {
        putBoolean(KEY_ACCOUNT_INFO_REQUESTED, requested);
    }

    public static void setLoginClicked(boolean clicked) {
        putBoolean(KEY_LOGIN_CLICKED, clicked);
    }

    public static boolean isAutoLoginEnabled() {
        return ConfigCacheUtil.getInt("auto_login_switch", 1) == 1;
    }

    public static boolean isWifiLoginEnabled() {
        return ConfigCacheUtil.getInt("wifi_login_switch", 0) == 1;
    }

    /**
     * A client id for the stat reports: the signed-in user's id, else the install's one id.
     */
    public static String getXClientId() {
        String id = UserManager.getUserAccount().id;
        return id != null ? id : ClickUtils.getOneId();
    }

    public static int getVersionCode() {
        return UserManager.getVersionCode();
    }

    public static boolean isLimitTipShown() {
        return getBoolean(KEY_LIMIT_TIP_SHOWN, false);
    }

    // Ads and pages

    /**
     * 1 lets ads be personalised (the default), 0 not.
     */
    public static int getPersonalAdStatus() {
        return getInt(KEY_PERSONAL_AD, 1);
    }

    public static void setPersonalAdStatus(int status) {
        putInt(KEY_PERSONAL_AD, status);
    }

    public static boolean isGuideNeeded(int guideType) {
        return !getBoolean(KEY_GUIDE_SHOWN + guideType, false);
    }

    public static void setGuideNeeded(int guideType, boolean needed) {
        putBoolean(KEY_GUIDE_SHOWN + guideType, !needed);
    }

    public static boolean hasVipGuideShown() {
        return getBoolean(KEY_VIP_GUIDE_SHOWN, false);
    }

    public static void setVipGuideShown(boolean shown) {
        putBoolean(KEY_VIP_GUIDE_SHOWN, shown);
    }

    public static int getVipPopupCount() {
        return getInt(KEY_VIP_POPUP_COUNT, 0);
    }

    public static int getBatchSubscribeVipShowCount() {
        return getInt(KEY_BATCH_VIP_SHOW_COUNT, 0);
    }

    public static void setBatchSubscribeVipShowCount(int count) {
        putInt(KEY_BATCH_VIP_SHOW_COUNT, count);
    }

    public static void setBatchSubscribeVipNeverRemind(boolean never) {
        putBoolean(KEY_BATCH_VIP_NEVER_REMIND, never);
    }

    public static void setLotteryShown(boolean shown) {
        putBoolean(KEY_LOTTERY_SHOWN, shown);
    }

    public static int getAutoRefreshCount() {
        return getInt(KEY_AUTO_REFRESH_COUNT, 0);
    }

    public static void setAutoRefreshCount(int count) {
        putInt(KEY_AUTO_REFRESH_COUNT, count);
    }

    public static int getAutoRefreshEnabled() {
        return ConfigCacheUtil.getInt("bookstore_auto_refresh", 0);
    }

    public static int getMaxAutoRefreshCount() {
        return ConfigCacheUtil.getInt("bookstore_auto_refresh_max", 3);
    }

    public static int getRefreshRankCount() {
        return ConfigCacheUtil.getInt("refresh_rank_count", 0);
    }

    public static int getRankShowCount() {
        return getInt(KEY_RANK_SHOW_COUNT, 0);
    }

    public static void setRankShowCount(int count) {
        putInt(KEY_RANK_SHOW_COUNT, count);
    }

    public static long getRankShowDate() {
        return prefs().getLong(KEY_RANK_SHOW_DATE, 0L);
    }

    public static void setRankShowDate(long date) {
        prefs().edit().putLong(KEY_RANK_SHOW_DATE, date).apply();
    }

    public static boolean isSignInActivityEnabled() {
        return ConfigCacheUtil.getInt("sign_in_activity_switch", 1) == 1;
    }

    public static int getReadTimeReportMode() {
        return ConfigCacheUtil.getInt("read_time_report_mode", 0);
    }

    /**
     * The book the shelf marks with the type tag.
     */
    public static int getTypeTagBookId() {
        return ConfigCacheUtil.getInt("type_tag_book_id", 0);
    }

    public static void saveLastChapter(int chapterId) {
        putInt(KEY_LAST_CHAPTER, chapterId);
    }

    // The shelf's in-app subscribe dialog: shown a limited number of times until disabled.

    public static int getDialogShowTimes() {
        return getInt("key_dialog_show_times", 0);
    }

    public static void addDialogShowTimes() {
        putInt("key_dialog_show_times", getDialogShowTimes() + 1);
    }

    public static boolean isDialogDisabled() {
        return getBoolean("key_dialog_disabled", false);
    }

    public static void setDialogDisabled(boolean disabled) {
        putBoolean("key_dialog_disabled", disabled);
    }
}
