package com.zennora.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.EarnOnlineInfoBean;
import com.zennora.reader.tianman.R;

/**
 * What this user on this device may see: sign-in, the device form, the VIP, level, earn-online
 * and free-reading states, and the server switches behind the optional parts of the pages.
 */
public class DeviceUtils {

    private static User.UserAccount account() {
        return UserManager.getUserAccount();
    }

    private static boolean configOn(String key, int defValue) {
        return ConfigCacheUtil.getInt(key, defValue) == 1;
    }

    // Sign-in

    public static boolean isLoggedIn() {
        return UserManager.isLoggedIn();
    }

    public static void startLogin(Activity activity) {
        IntentUtil.startLogin(activity);
    }

    /**
     * The device holds a token from the auth call.
     */
    public static boolean isDeviceAuthorized() {
        return !TextUtils.isEmpty(User.getInstance().getToken());
    }

    public static boolean isLoginHeaderHidden() {
        return isLoggedIn();
    }

    // Device form

    /**
     * A tablet has a smallest width of 600dp or more.
     */
    public static boolean isPad() {
        return WKRApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone() {
        return !isPad();
    }

    public static boolean isPrimaryDevice() {
        return isPhone();
    }

    public static boolean isRestrictedDevice() {
        return isPad();
    }

    public static boolean isLandscape() {
        return WKRApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Books sold in the app (in_app) are paid for in the app on phones and tablets alike.
     */
    public static boolean isInAppPayDevice() {
        return isPhone() || isPad();
    }

    public static boolean isInAppPayLimited() {
        return !isInAppPayDevice();
    }

    // VIP

    public static boolean isVipUser() {
        return UserManager.isVip();
    }

    public static boolean isVipRenewal() {
        return UserManager.isVip();
    }

    public static boolean isSvipUser() {
        return UserManager.isSvip();
    }

    public static boolean isVipMode() {
        return account().isVipOpen();
    }

    public static boolean isVipSupported() {
        return account().isVipOpen();
    }

    public static boolean isVipTextHidden() {
        return !account().isVipOpen();
    }

    public static boolean isVipTipHidden() {
        return !account().isVipOpen();
    }

    public static boolean isVipDiscountOn() {
        return account().isVipDisCountRateAble();
    }

    public static boolean isVipGrantEnabled() {
        return account().isVipOpen() && configOn("vip_grant_switch", 1);
    }

    /**
     * The special (VIP) corner mark shows while VIP is offered to the user and the server has the
     * mark switched on.
     */
    public static boolean isSpecialMarkEnabled() {
        return account().isVipOpen();
    }

    public static boolean isSpecialMarkSupported() {
        return configOn("vip_mark_switch", 1);
    }

    // Level

    public static int getLevel() {
        return account().level_info == null ? 0 : account().level_info.level;
    }

    public static boolean isLevelOpen() {
        return configOn("user_level_switch", 1);
    }

    public static boolean hasUserLevel() {
        return isLevelOpen() && getLevel() > 0;
    }

    public static boolean hasAvatarRing() {
        return hasUserLevel();
    }

    public static boolean useAvatarBorder() {
        return hasUserLevel();
    }

    private static int drawableId(String name) {
        Context context = WKRApplication.getInstance();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The badge of a level, ic_user_level_N, or the plain level badge where the app has none of
     * the level's own; 0 below level 1.
     */
    public static int getLevelIconRes(int level) {
        if (level <= 0) {
            return 0;
        }
        int id = drawableId("ic_user_level_" + level);
        return id != 0 ? id : R.drawable.ic_user_level;
    }

    public static int getUserLevelIcon() {
        return getLevelIconRes(getLevel());
    }

    public static Drawable getLevelDrawable(Context context, int level) {
        // The level page shows a badge for level 0 too.
        int resId = getLevelIconRes(level);
        return ContextCompat.getDrawable(context, resId == 0 ? R.drawable.ic_user_level : resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getLuckyIconId() {
        return drawableId("ic_lucky_value");
    }

    // Earn online

    public static boolean isEarnOnlineEnabled() {
        EarnOnlineInfoBean info = account().earn_online_info;
        return info != null && info.is_open == 1;
    }

    public static boolean isEarnOnlineTipSupported() {
        return isEarnOnlineEnabled();
    }

    /**
     * The coins that reading earns show in the shelf's read-duration header, so only while it is on.
     */
    public static boolean isEarnCoinsVisible() {
        return isReadDurationOn();
    }

    public static boolean isReadDurationOn() {
        return configOn("read_duration_switch", 1);
    }

    public static boolean isDurationTextFixed() {
        return configOn("read_duration_text_fixed", 0);
    }

    public static boolean isReadTimeOrderAvailable() {
        return isReadDurationOn() && isLoggedIn();
    }

    // Time subscription, enjoy-read, free reading and ads

    public static int getTimeSubscribeStatus() {
        return account().time_subscribe_info == null ? 0 : account().time_subscribe_info.getSubscribe_status();
    }

    public static boolean isTimeSubscribeOpen() {
        return configOn("time_subscribe_switch", 1);
    }

    public static boolean isEnjoyReadMode() {
        return UserManager.isEnjoyReadUser();
    }

    /**
     * A free-reading period the server granted has not ended yet.
     */
    public static boolean isFreeReadUser() {
        ServerTimeManager time = ServerTimeManager.getInstance();
        return time.getFreeEndTime() > time.getServerTime();
    }

    public static boolean isFreeReadEnabled() {
        return configOn("free_read_switch", 0);
    }

    public static boolean isFreeVersion() {
        return isFreeReadEnabled();
    }

    public static boolean isFreeChannel() {
        return configOn("free_channel", 0);
    }

    /**
     * No ads while a VIP, or while a watched video's ad-free period lasts.
     */
    public static boolean isAdFree() {
        return UserManager.isVip() || hasRewardVideoRestriction();
    }

    public static boolean hasRewardVideoRestriction() {
        ServerTimeManager time = ServerTimeManager.getInstance();
        return time.getNoAdEndTime() > time.getServerTime();
    }

    // Purchases

    public static boolean isFirstChargeUser() {
        return account().total_charge <= 0;
    }

    public static boolean isCouponEnabled() {
        return configOn("coupon_switch", 1);
    }

    public static boolean canShowSubscribeTips() {
        return configOn("subscribe_tips_switch", 1);
    }

    /**
     * The reasons a chapter is not bought automatically: auto-buy switched off, an enjoy-read
     * user, a VIP, a free-read period.
     */
    public static boolean isAutoBuyBlocked() {
        return !UserManager.isAutoBuyEnabled();
    }

    public static boolean isBatchBlocked() {
        return isEnjoyReadMode();
    }

    public static boolean isVipBlocked() {
        return UserManager.isVip();
    }

    public static boolean isRewardBlocked() {
        return isFreeReadUser();
    }

    // Forward reading (early chapters for VIPs)

    public static boolean isForwardReadEnabled() {
        return configOn("forward_read_switch", 0);
    }

    public static boolean isForwardReadOpened() {
        return isForwardReadEnabled() && UserManager.isVip();
    }

    public static String getForwardReadSlogan() {
        return ConfigCacheUtil.getString("forward_read_slogan", "");
    }

    // Pages

    public static boolean isExitDialogEnabled() {
        return configOn("exit_dialog_switch", 1);
    }

    /**
     * A book's reading config is checked before opening unless the server turned the check off;
     * it is required at start-up, at launch, for a signed-in user and for a channel install.
     */
    public static boolean isConfigCheckSkipped() {
        return configOn("read_config_check_skip", 0);
    }

    public static boolean isStartupConfigRequired() {
        return configOn("read_config_check", 1);
    }

    /**
     * Required at launch: the server asks for the check on the book opened from the app's launch.
     */
    public static boolean isLaunchConfigRequired() {
        return configOn("read_config_check_launch", 0);
    }

    public static boolean isUserConfigRequired() {
        return isLoggedIn() && isStartupConfigRequired();
    }

    public static boolean isChannelConfigRequired() {
        return isFreeChannel();
    }
}
