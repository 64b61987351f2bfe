package com.zennora.reader.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The signed-in user's account and the account-wide switches the server hands out. Every
 * accessor of the account returns the one User keeps.
 */
public class UserManager {

    private static AuthRespBean authCache;

    public static User.UserAccount getUserAccount() {
        return User.getInstance().getAccount();
    }

    public static User.UserAccount getConfig() {
        return getUserAccount();
    }

    /**
     * Replaces the kept account with the one in the JSON text; a text that does not parse
     * changes nothing.
     */
    public static void saveAccountJson(String json) {
        User.UserAccount account = new JsonConverter().fromJson(json, User.UserAccount.class);
        if (account != null) {
            User.getInstance().setAccount(account);
            // A sex the account carries is the one chosen; 0 (not chosen) keeps the local one.
            if (account.sex > 0) {
                User.getInstance().setSex(account.sex);
            }
        }
    }

    /**
     * Holds the auth response while it is being applied; null when done.
     */
    public static synchronized void setAuthCache(AuthRespBean response) {
        authCache = response;
    }

    public static synchronized AuthRespBean getAuthCache() {
        return authCache;
    }

    /**
     * Signed in means the device account is bound to a phone or WeChat login.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserAccount().union);
    }

    /**
     * 1 while signed in, else 0.
     */
    public static int getLoginState() {
        return isLoggedIn() ? 1 : 0;
    }

    public static void gotoLogin(Activity activity) {
        IntentUtil.startLogin(activity);
    }

    public static boolean isVip() {
        return getUserAccount().isVip();
    }

    public static boolean isNotVip() {
        return !isVip() && !isVipExpired();
    }

    public static boolean isVipExpired() {
        return getUserAccount().isVipExpired();
    }

    /**
     * A super VIP: a VIP while the server offers the super tier.
     */
    public static boolean isSvip() {
        return isVip() && ConfigCacheUtil.getInt("svip_switch", 0) == 1;
    }

    public static boolean isEnjoyReadUser() {
        return getUserAccount().enjoy_read_info != null && getUserAccount().enjoy_read_info.enjoy_status == 1;
    }

    /**
     * The network-check mode the pages share with the stat reporter: 0 checks the network before
     * a request and shows the no-network tip at once.
     */
    public static int getNetworkMode() {
        return AppUtil.getStatNetMode();
    }

    public static int getLoginType() {
        return getNetworkMode();
    }

    public static int getLoginMode() {
        return getNetworkMode();
    }

    public static int getAccountType() {
        return getNetworkMode();
    }

    /**
     * The signed-in account's numeric id; 0 without an account.
     */
    public static int getUserId() {
        User.UserAccount account = getUserAccount();
        if (account == null || account.id == null) {
            return 0;
        }
        try {
            return Integer.parseInt(account.id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 1 simplified Chinese, 2 traditional.
     */
    public static int getLanguage() {
        return ReaderConfig2.getInstance().getReadLanguage();
    }

    public static void setLanguage(int language) {
        ReaderConfig2.getInstance().setReadLanguage(language);
    }

    public static long getChannelType() {
        return User.getInstance().getChannelType();
    }

    public static String getDeviceId() {
        return User.getInstance().getDeviceId();
    }

    /**
     * The user id handed to the customer service page.
     */
    public static String getServiceExtra() {
        return TextUtils.isEmpty(getUserAccount().id) ? "" : getUserAccount().id;
    }

    public static int getVersionCode() {
        try {
            PackageInfo info = WKRApplication.getInstance().getPackageManager()
                    .getPackageInfo(WKRApplication.getInstance().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static long getCurrentTime() {
        return ServerTimeManager.getInstance().getServerTime();
    }

    public static boolean isPayEnabled() {
        return ConfigCacheUtil.getInt("pay_switch", 1) == 1;
    }

    public static boolean isXmEnabled() {
        return ConfigCacheUtil.getInt("xm_switch", 0) == 1;
    }

    public static int isOpenStone() {
        return ConfigCacheUtil.getInt("open_stone", 0);
    }

    public static boolean isDownloadEnabled() {
        return ConfigCacheUtil.getInt("download_switch", 1) == 1;
    }

    public static boolean isCoverCommentAllowed(int bookId) {
        return bookId > 0 && ConfigCacheUtil.getInt("cover_comment_switch", 1) == 1;
    }

    public static boolean isAutoBuyEnabled() {
        return ConfigCacheUtil.getInt("auto_buy_switch", 1) == 1;
    }

    /**
     * 0 asks before the first automatic purchase, 1 buys at once.
     */
    public static int getAutoBuyMode() {
        return ConfigCacheUtil.getInt("auto_buy_mode", 0);
    }

    public static int getRetrySwitch() {
        return ConfigCacheUtil.getInt("sync_retry_switch", 1);
    }

    public static int getSyncMode() {
        return ConfigCacheUtil.getInt("bookmark_sync_mode", 0);
    }

    public static int getCoverOpt() {
        return ConfigCacheUtil.getInt("cover_opt", 0);
    }

    public static int getShelfStyle() {
        return ReaderConfig2.getInstance().getDefaultNewBookshelfStyle();
    }

    public static String getBookmallModelStyle() {
        return ReaderConfig2.getInstance().getBookstoreModelStyle();
    }

    public static int getShelfLoginHeaderState() {
        return ConfigCacheUtil.getInt("shelf_login_header", 0);
    }

    public static String getShelfLoginHeaderImage() {
        return ConfigCacheUtil.getString("shelf_login_header_image", "");
    }

    /**
     * The hosts whose pages may call the app's JavaScript interface; empty allows every host.
     */
    public static ArrayList<String> getHostWhiteList() {
        ArrayList<String> hosts = new ArrayList<>();
        JSONArray array = ConfigCacheUtil.getJSONArray("host_white_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String host = array.optString(i);
                if (!TextUtils.isEmpty(host)) {
                    hosts.add(host);
                }
            }
        }
        return hosts;
    }

    // Facts about books the reader asks while opening them.

    /**
     * A book opens on a cover page (chapter seq 0) before its first chapter when the server's
     * add-cover setting is on.
     */
    public static boolean hasCoverChapter(int bookId) {
        return bookId > 0 && PrefsHelper.getReadInsertCoverOpt() == 1;
    }

    public static boolean isVipBook(int bookId) {
        return hasCoverChapter(bookId);
    }

    public static boolean isVipUser(int bookId) {
        return hasCoverChapter(bookId);
    }

    /**
     * Books imported from the device are on the shelf marked local (their ids come from the file
     * path, so they are positive like the store's).
     */
    public static boolean isLocalBook(int bookId) {
        BookShelfModel book = BookShelfDao.getInstance().getBook(bookId);
        return book != null && book.is_local_book == 1;
    }

    public static boolean isNewPageMode() {
        return ConfigCacheUtil.getInt("new_page_mode", 0) == 1;
    }

    public static boolean isPayAdMode() {
        return ConfigCacheUtil.getInt("pay_ad_mode", 0) == 1;
    }

    /**
     * 1 lets a book open without network from what was downloaded.
     */
    public static int getOfflineReadConfig() {
        return ConfigCacheUtil.getInt("offline_read", 1);
    }

    /**
     * The ad status the server gives the user: 0 means no ads are served, so an ad refresh
     * without network is skipped.
     */
    public static int getAdStatus() {
        return ConfigCacheUtil.getInt("ad_status", 1);
    }

    /**
     * Non-zero lets the shelf show recommendations.
     */
    public static int getRecommendFlag() {
        return ConfigCacheUtil.getInt("shelf_recommend_flag", 1);
    }

    /**
     * How many opened books trigger the shelf's recommendation.
     */
    public static int getRecommendTriggerCount() {
        return ConfigCacheUtil.getInt("shelf_recommend_trigger_count", 0);
    }

    public static int getLoginGuideType() {
        return PrefsHelper.getLoginGuideType();
    }

    /**
     * The account, which answers the VIP questions (isVipOpen ...).
     */
    public static User.UserAccount getVipInfo() {
        return getUserAccount();
    }
}
