/*
 * Turns server-sent configuration for the reading app into typed values, on/off flags and display
 * texts. Values come from two places: keyed lookups in ConfigCacheUtil (ints, longs, strings, raw
 * JSON or beans), and the DataBean that GlobalConfigManager holds. Each accessor applies its own
 * fallback when the value is absent, and these fallbacks differ from method to method. Some
 * accessors build on others here, or weigh config against the account state from UserManager. A
 * few keep results in static state or write counts back into the live config objects, so their
 * effects last for the process.
 */
package com.zennora.reader.util;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.AudioBookAdConf;
import com.zennora.reader.bean.BackHomeRewardVideoConf;
import com.zennora.reader.bean.BenefitActivityConfigBean;
import com.zennora.reader.bean.BenefitPhoneConfigBean;
import com.zennora.reader.bean.BookEndConf;
import com.zennora.reader.bean.ChapterEndRecommendConfV3;
import com.zennora.reader.bean.ChapterEndYZZConf;
import com.zennora.reader.bean.ChapterFirstYZZConf;
import com.zennora.reader.bean.ChapterPayAdConfigBean;
import com.zennora.reader.bean.ChapterSubscribeConfigBean;
import com.zennora.reader.bean.ChargeHistoryConfigBean;
import com.zennora.reader.bean.ColorConf;
import com.zennora.reader.bean.EarnOnlineTabConfigBean;
import com.zennora.reader.bean.EnjoyReadByVipConfigBean;
import com.zennora.reader.bean.FastPayConfigBean;
import com.zennora.reader.bean.FreeAudioBookAdConf;
import com.zennora.reader.bean.FreeFakePayPopConfigBean;
import com.zennora.reader.bean.GuidePayPageBean;
import com.zennora.reader.bean.GuidePayReadChapterBean;
import com.zennora.reader.bean.GuidePayTipsBean;
import com.zennora.reader.bean.HighValueAdConfig;
import com.zennora.reader.bean.LimitReadChapterCountBean;
import com.zennora.reader.bean.LuckyPlateConfigBean;
import com.zennora.reader.bean.NewSubscribeConf;
import com.zennora.reader.bean.PayFeedbackConfigBean;
import com.zennora.reader.bean.PayRewardConf;
import com.zennora.reader.bean.PreloadHighValueConfig;
import com.zennora.reader.bean.QuitReaderRecommendConfig;
import com.zennora.reader.bean.RandomWholeOption;
import com.zennora.reader.bean.ReadAdLowValueBean;
import com.zennora.reader.bean.ReadBookRewardVideoNew;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.bean.ReadErrRebootBean;
import com.zennora.reader.bean.ReadOpenSlowBean;
import com.zennora.reader.bean.ReadPayPageBtnConfig;
import com.zennora.reader.bean.ReadPayPageTipConfig;
import com.zennora.reader.bean.ReadRecentV2ConfigBean;
import com.zennora.reader.bean.ReadTipBean;
import com.zennora.reader.bean.RescueNewUserBean;
import com.zennora.reader.bean.RewardAuthorConfigBean;
import com.zennora.reader.bean.RewardVideoAdCloseBean;
import com.zennora.reader.bean.RewardVideoCancelBean;
import com.zennora.reader.bean.SignInVideoConfig;
import com.zennora.reader.bean.VipTextLinkConfigBean;
import com.zennora.reader.bean.WenzhongAdFlipConfig;
import com.zennora.reader.constant.VipConstants;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.BatchSubscribeDiscountBean;
import com.zennora.reader.mvp.model.ChapterPreloadConfigBean;
import com.zennora.reader.mvp.model.EnjoyConfigBean;
import com.zennora.reader.mvp.model.FriendConfigBean;
import com.zennora.reader.mvp.model.PayToFreeConfigBean;
import com.zennora.reader.mvp.model.RespBean.AdFilterByPrice;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.wxfeedad.config.FeedAdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static. Most accessors do a fresh lookup on each call and keep no copy of their
 * own. The exceptions are the two flags below and the batch-discount list, which is parked in
 * ConfigCacheUtil.batchSubscribeDiscountCache.
 */
public class ReaderConfigUtil {
    /**
     * Tri-state cache for isBookInOpen: -1 means not yet decided. isBookInOpen sets it only to 1,
     * and only when the config's book_in is 1. Once it is 1, the config is no longer read. It is
     * public and mutable, so assigning -1 again makes the next call read the config afresh.
     */
    public static int cachedBookInFlag = -1;
    /**
     * Same scheme as cachedBookInFlag, but for isBookEndOpen and the book_end field of the same
     * config key. The two flags are set independently of each other.
     */
    public static int cachedBookEndFlag = -1;

    /**
     * Hard-wired: returns false whatever the server sends. No config lookup is made.
     */
    public static boolean isOptionalFeatureEnabled() {
        return false;
    }

    /**
     * Hard-wired to true. As a result, isExtraFeatureEnabled also returns true every time.
     */
    public static boolean isPrimaryFeatureEnabled() {
        return true;
    }

    /**
     * Hard-wired to false. It cannot change the result of isExtraFeatureEnabled, because the
     * primary check there is already true.
     */
    public static boolean isSecondaryFeatureEnabled() {
        return false;
    }

    /**
     * @return 退出App弹窗类型配置
     */
    public static ConfigRespBean.QuitAppDialogTypeConf getQuitAppDialogConf() {
        // The bean is looked up under this key. Callers should be ready for null when nothing is
        // cached, as other accessors here check getObject results for null.
        String key = "0225charpter_end_video";
        return ConfigCacheUtil.getObject(key, ConfigRespBean.QuitAppDialogTypeConf.class);
    }

    /**
     * @return 阅读页单页广告样式
     */
    public static int getReadAdSinglePageStyle() {
        String key = "1119read_ad_single_page_style";
        // The fallback style is 3, not 0. A device without this key therefore gets style 3 rather
        // than a disabled state.
        return ConfigCacheUtil.getInt(key, 3);
    }

    /**
     * 章节内容是否开启 CDN
     */
    public static boolean isBookChapterUseCdn(){
        // Only a stored value of exactly 1 enables CDN use. The default of 0, and any other number
        // such as 2, leaves it off.
        return ConfigCacheUtil.getInt("0311book_chapter_use_cdn",0)==1;
    }

    /**
     * 是否启用等级推荐书籍
     */
    public static boolean isLevelRecBookEnabled(){
        // Same exact-1 rule as the other int switches. An absent key yields 0, which means off.
        return ConfigCacheUtil.getInt("level_rec_book",0)==1;
    }

    /**
     * @return 书籍推广位文案
     */
    public static String getVipText(int level) {
        // The device-level hide check runs first. When it is true, no text is returned, whatever
        // the config or account says, and the JSON is never read.
        if (DeviceUtils.isVipTextHidden()) {
            return null;
        }
        // The "vip_text" key is read as raw JSON here. getVipTextLinkConfig reads the same key as
        // a bean.
        JSONObject jsb = ConfigCacheUtil.getJSONObject("vip_text");
        if (jsb == null) {
            return null;
        }
        // The expired flag is tested before isVip in every branch. An account reporting both
        // states therefore gets the expired text. An account with neither gets the plain text.
        boolean isVip = UserManager.getUserAccount().isVip();
        boolean expired = UserManager.getUserAccount().isVipExpired();
        // Level picks the key family. Level 1 uses the ad_book_* keys. Levels 2 and 4 read the
        // identical vip_book_* keys. Any other level, including 0, 3 or a negative value, uses
        // pay_book_*. Example: level 3, not VIP and not expired, gives optString("pay_book_text").
        // A missing key yields null through the fallback argument.
        if (level == 1) {
            if (expired) {
                return jsb.optString("ad_book_vip_expired_text", null);
            }else if (isVip) {
                return jsb.optString("ad_book_vip_text", null);
            }
            return jsb.optString("ad_book_text", null);
        } else if (level ==2) {
            if (expired) {
                return jsb.optString("vip_book_vip_expired_text", null);
            } else if (isVip) {
                return jsb.optString("vip_book_vip_text", null);
            }
            return jsb.optString("vip_book_text", null);
        } else if (level == 4) {
            if (expired) {
                return jsb.optString("vip_book_vip_expired_text", null);
            } else if (isVip) {
                return jsb.optString("vip_book_vip_text", null);
            }
            return jsb.optString("vip_book_text", null);
        } else {
            if (expired) {
                return jsb.optString("pay_book_vip_expired_text", null);
            } else if (isVip) {

                return jsb.optString("pay_book_vip_text", null);
            }
            return jsb.optString("pay_book_text", null);
        }
    }

    /**
     * @return 支付反馈信息刷新的章节数，未配置时返回 Integer.MAX_VALUE
     */
    public static int getPayFeedbackChapterNum() {
        String key = "210318pay_feedback_info_refresh";
        PayFeedbackConfigBean config = ConfigCacheUtil.getObject(key, PayFeedbackConfigBean.class);
        // When the feature is unconfigured, Integer.MAX_VALUE is returned. Any realistic chapter
        // count then stays below the threshold, so the refresh point is never reached.
        if (config == null) {
            return Integer.MAX_VALUE;
        } else {
            // When the bean exists, chapter_num is returned unchecked, so 0 or a negative value
            // reaches the caller as is.
            return config.chapter_num;
        }
    }

    /**
     * @return 分类标签页v2是否开启
     */
    public static boolean isCategoryTabV2Enabled() {
        String key = "210325category_tab_v2";
        // The value must be exactly 1. An absent key falls back to 0, which means disabled.
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 等级任务是否显示红点
     */
    public static boolean isLevelTaskRedDotEnabled() {
        return ConfigCacheUtil.getInt("level_task_red_dot", 0) == 1;
    }

    /**
     * @return 底通预加载高价值广告配置
     */
    public static PreloadHighValueConfig getBottomPreloadHighValueConfig() {
        String key = "220316_bottom_preload_high_value_ad_cache";
        // The bottom-slot and in-text preload configs share the PreloadHighValueConfig type but
        // live under separate keys, so each slot can be configured on its own.
        return ConfigCacheUtil.getObject(key, PreloadHighValueConfig.class);
    }

    public static ConfigRespBean.DataBean.ChargeIncentiveConfig getChargeIncentiveConfig() {
        // This reads from the global DataBean, not from ConfigCacheUtil. The returned object is
        // the field itself, so setChargeIncentiveLeftGetTimes changes what later calls see, for as
        // long as getConfig returns the same DataBean.
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        if (dataBean == null)
            return null;
        return dataBean.pay_incentive_config;
    }

    public static boolean isChapterEndRecommendEnabled() {
        String key = "210408chapter_end_recommend_v3";
        // When the bean is absent, the result is false. Only getStatus() == 1 enables the
        // recommendation; other status values disable it.
        ChapterEndRecommendConfV3 confV3 = ConfigCacheUtil.getObject(key, ChapterEndRecommendConfV3.class);
        if (confV3 == null) {
            return false;
        }
        return confV3.getStatus() == 1;
    }

    /**
     * @return 分类标签页优化是否开启
     */
    public static boolean isCategoryTabOptimizeEnabled() {
        String key = "211222category_tab_optimize";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 免费听书广告的激励视频次数
     */
    public static int getFreeAudioRewardVideoTimes() {
        // This goes through getFreeAudioBookAdConfig, so it reads the same key. A missing config
        // gives 0 reward-video times.
        FreeAudioBookAdConf freeAudioBookAdConf = getFreeAudioBookAdConfig();
        if (freeAudioBookAdConf == null) {
            return 0;
        }
        return freeAudioBookAdConf.getReward_video_times();
    }

    /**
     * 获取支付奖励配置
     */
    public static PayRewardConf getPayRewardConfig() {
        return ConfigCacheUtil.getObject("1119payrewardconfig", PayRewardConf.class);
    }

    /**
     * 阅读页章节进度是否开启
     */
    public static boolean isChapterProgressConfigEnabled() {
        // The key must hold exactly 1. Default 0 keeps the chapter progress off.
        return ConfigCacheUtil.getInt("0910readpage_chapter_progress_config", 0) == 1;
    }

    /**
     * 当前是否已经开启 签到视频
     */
    public static boolean hasSignInVideoPoint() {
        // Both lookups read the same SignInVideoConfig. When it is absent, they return 0 and -1,
        // so the check fails. Example: a point of 10 with a slot of 0 also fails, because both
        // values must be positive.
        int giftNum = ReaderConfigUtil.getSignInVideoPoint();
        int slotId = ReaderConfigUtil.getSignInVideoSlotId();

        return giftNum > 0 && slotId > 0;
    }

    /**
     * @return 章节付费广告相关配置
     */
    public static ChapterPayAdConfigBean getChapterPayAdConfig() {
        // getChapterPayAdSlotId reads through this method. Its null result is the trigger for that
        // method's fallback slot id.
        return ConfigCacheUtil.getObject("0804chapter_pay_ad_config", ChapterPayAdConfigBean.class);
    }

    /**
     * @return 去阅读通知开启状态
     */
    public static int getGoReadNotifyStatus() {
        String key = "220125_go_read_notify";
        return ConfigCacheUtil.getInt(key, 0);
    }


    /**
     * @return 是否隐藏章节列表底部文案
     */
    public static boolean isChapterSubscribeHideBottom() {
        String key = "chapter_subscribe_hide_bottom_config";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    public static boolean isExtraFeatureEnabled() {
        return isPrimaryFeatureEnabled() || isSecondaryFeatureEnabled();
    }

    /**
     * @return 获取章节解锁页广告位id
     */
    public static int getChapterPayAdSlotId() {
        ChapterPayAdConfigBean config = getChapterPayAdConfig();
        // With no config, the fixed id 999999 is returned instead of an invalid marker. Callers
        // cannot tell this fallback apart from a configured slot with that id.
        if (config == null) {
            return 999999;
        }
        return config.slot_id;
    }

    /**
     * @return 退出阅读器推荐配置
     */
    public static QuitReaderRecommendConfig getQuitReaderRecommendConfig() {
        // The key contains a colon. It is passed to ConfigCacheUtil unchanged, like every other
        // key.
        return ConfigCacheUtil.getObject("211208:quit_read_rec", QuitReaderRecommendConfig.class);
    }

    /**
     * Package-private. Its fallback is the reverse of most DataBean readers here: a missing
     * DataBean returns true. When the bean is present, any positive value enables it, not just 1.
     */
    static boolean isBatchChargeGetVipEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        if (dataBean == null) {
            return true;
        }
        return dataBean.getBatch_charge_get_vip() > 0;
    }

    /**
     * @return Token回调是否开启
     */
    public static boolean isTokenBackEnabled() {
        return ConfigCacheUtil.getInt("token_back_config", 0) == 1;
    }

    /**
     * @return 获取章节预加载配置
     */
    @NonNull
    public static ChapterPreloadConfigBean getChapterPreloadConfig(boolean isReader) {
        // The key's bean is used when present. Otherwise a fresh default is built, which is what
        // lets the method honour @NonNull.
        ChapterPreloadConfigBean config = ConfigCacheUtil.getObject("0428chapter_preload_config",
                ChapterPreloadConfigBean.class);
        if (config == null)
            config = new ChapterPreloadConfigBean();
        // check(isReader) runs on whichever object is returned, so cached and default configs go
        // through the same adjustment step.
        config.check(isReader);
        return config;
    }

    /**
     * 获取整本折扣选项
     *
     * @return 获取整本折扣选项
     */
    public static RandomWholeOption getWholeBuyOption() {
        // This simply forwards to getRandomWholeBuyOption. Both names return the same config
        // object for the same key.
        return getRandomWholeBuyOption();
    }

    /**
     * @return 充值列表上移是否开启
     */
    public static boolean isChargeListUpEnabled() {
        // A missing DataBean or a missing chapter policy both yield false. Only charge_list_up
        // exactly 1 turns the feature on.
        ConfigRespBean.DataBean config = GlobalConfigManager.getInstance().getConfig();
        if (config == null)
            return false;
        ConfigRespBean.ChapterSubscribePolicy policy = config.getChapter_sub_policy();
        if (policy != null && policy.getCharge_list_up() == 1) {
            return true;
        }
        return false;
    }

    public static boolean isUnlockDialogCacheFixEnabled() {
        String key = "0819unlock_dialog_cache_fix";
        // Default 0 leaves the fix off. Only the value 1 turns it on.
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 章节订阅配置
     */
    public static ChapterSubscribeConfigBean getChapterSubscribeConfig() {
        return ConfigCacheUtil.getObject("0707chapter_subscribe_config", ChapterSubscribeConfigBean.class);
    }

    /**
     * @return 获取整本随机折扣选项配置
     */
    public static RandomWholeOption getRandomWholeBuyOption() {
        return ConfigCacheUtil.getObject("0903whole_buy_option", RandomWholeOption.class);
    }

    /**
     * @return 充值实时统计是否启用
     */
    public static boolean isChargeLiveStatEnabled() {
        // Global-config reader: a missing DataBean gives false. Otherwise charge_live_stat must
        // equal 1.
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        if (dataBean == null) {
            return false;
        }

        return dataBean.getCharge_live_stat() == 1;
    }

    /**
     * @return 退出应用时是否上报阅读数据
     */
    public static boolean isUploadAppExitReadDataEnabled() {
        String key = "210304upload_appexit_readdata";
        // The default is 1 here, so uploading on exit stays enabled until the server sends some
        // value other than 1.
        return ConfigCacheUtil.getInt(key, 1) == 1;
    }

    /**
     * @return 充值得会员文案
     */
    public static String getChargeGetVipText() {
        // Same raw "vip_text" JSON as getVipText, but without the device-hide check. A missing key
        // returns null.
        JSONObject jsb = ConfigCacheUtil.getJSONObject("vip_text");
        if (jsb == null) {
            return null;
        }
        return jsb.optString("charge_get_vip_text", null);
    }

    /**
     * @return 获取阅读页广告低价值上报配置
     */

    public static ReadAdLowValueBean getReadAdLowValueConfig() {
        return ConfigCacheUtil.getObject("0121read_ad_low_value_config", ReadAdLowValueBean.class);
    }

    /**
     * @return 是否仅关闭正在下载应用
     */
    public static boolean isDownloadOnlyClose() {
        // Exact-1 switch, with a default of off.
        String key = "0616download_only_close";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 拉活 v2.2配置
     */
    public static boolean isLahuoV22Enabled() {
        String key = "211222_lahuo_v22";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 充值记录配置
     */
    public static ChargeHistoryConfigBean getChargeHistoryConfig() {
        // getChargeHistorySubMenuShow reads through this method and replaces a null result with
        // its own default.
        String key = "0428charge_history_config";
        return ConfigCacheUtil.getObject(key, ChargeHistoryConfigBean.class);
    }

    /**
     * @return 阅读图片解码Config
     */
    @NonNull
    public static Bitmap.Config getReadBitmapConfig() {
        String key = "read_bitmap_config";
        String defaultValue = "RGB_565";

        // The fallback passed is "RGB_565", so an absent key picks the lower-memory format.
        String conf = ConfigCacheUtil.getString(key, defaultValue);
        // The comparison is exact and case-sensitive. "ARGB_8888" selects the 32-bit format.
        // Anything else, such as "argb_8888", "RGB_565" or an empty string, falls through to
        // RGB_565, so the method never returns null.
        if ("ARGB_8888".equals(conf)) {
            return Bitmap.Config.ARGB_8888;
        }

        return Bitmap.Config.RGB_565;
    }

    /**
     * @return 账号注销开关
     */
    public static boolean isAccountCancelEnabled() {
        // The default is 1, so the account-cancel entry is enabled unless the server sends a
        // different number.
        return ConfigCacheUtil.getInt("0930account_setting_cancel_account", 1) == 1;

    }

    /**
     * @return 拉活推荐v2配置
     */
    public static boolean isLahuoRecV2Enabled() {
        // Exact-1 switch; an absent key means off.
        String key = "211215_936_lahuo_rec_v2_1";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 充值记录二级菜单配置
     */
    public static int getChargeHistorySubMenuShow() {
        ChargeHistoryConfigBean chargeHistoryConfig = getChargeHistoryConfig();
        if (chargeHistoryConfig == null) {
            // With no config, the sub-menu value is 7. When the bean exists, sub_menu_show is
            // returned as stored, even if it is 0.
            return 7;
        }

        return chargeHistoryConfig.sub_menu_show;
    }

    /**
     * @return 新激励视频配置
     */
    public static ReadBookRewardVideoNew getReadBookRewardVideo() {
        String key = "210422reward_video";
        // hasRewardVideoConfig reports only whether this lookup gives a non-null bean.
        return ConfigCacheUtil.getObject(key, ReadBookRewardVideoNew.class);
    }

    /**
     * @return 阅读页激励视频是否开启
     */
    public static boolean isReaderRewardVideoLiveEnabled() {
        // The default is 1, so the reader reward video stays enabled unless the server sends
        // another value.
        return ConfigCacheUtil.getInt("1105reader_reward_video_live_enable", 1) == 1;
    }

    /**
     * 分类页优化2
     */
    public static boolean isCategoryOptimizeV2Enabled() {
        String key = "220323_category_optimize_v2";
        // Exact-1 switch with a default of 0.
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 充值限制，未配置时为3000
     */
    public static int getChargeLimit() {
        // The global DataBean is dereferenced directly here; the other DataBean readers in this
        // class check it for null first.
        int times = GlobalConfigManager.getInstance().getConfig().getCharge_limit();
        // Zero or negative values are replaced, and that includes an unset 0. Example: 0 or -5
        // becomes 3000, while 500 is kept.
        if (times <= 0) {
            times = 3000;
        }
        return times;
    }

    /**
     * @return 阅读页Tip最低ecpm
     */
    public static int getReadTipEcpmMin() {
        // Returns the bean's minimum ecpm. A missing tip config gives 0, so any positive ecpm
        // clears the threshold.
        ReadTipBean readTipBean = getReadTipConfig();
        if (readTipBean != null) {
            return readTipBean.getEcpm_min();
        }
        return 0;
    }

    /**
     * @return 是否配置了阅读奖励
     */
    public static boolean hasReadReward() {
        String key = "0526readreward";
        // Only the presence of a non-empty string counts. Its content is never parsed, so any text
        // at all means a reward is configured.
        return !TextUtils.isEmpty(ConfigCacheUtil.getString(key, ""));
    }

    /**
     * @return 小说阅读页底部广告栏背景是否开启
     */
    public static boolean isReadBottomAdBgEnabled() {
        return ConfigCacheUtil.getInt("1114read_bottom_ad_bg", 0) == 1;
    }

    /**
     * @return 优惠券过期时候 提醒的次数，可以服务端配置下发
     */
    public static int getCouponExpireShowTimes() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // A missing DataBean gives 2 reminders. With a DataBean, the stored count is returned
        // unchanged, so 0 means no reminders.
        if (dataBean == null) return 2;
        return dataBean.getCoupon_expire_show_times();
    }

    /**
     * @return 下载书籍后激励视频配置
     */
    public static ReadDownloadAdConfigBean getDownloadBookAfterVideoConfig() {
        return ConfigCacheUtil.getObject("210311download_book_after_video", ReadDownloadAdConfigBean.class);
    }


    /**
     * @return 全局配置：是否应该启用充值激励视频
     */
    public static boolean isEncourageVideoIncentiveAvailable() {
        // Four gates apply in order: the DataBean exists, the incentive config exists, both
        // remaining counts are positive, and the account's total_charge does not exceed the
        // configured ceiling.
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        if (dataBean == null) return false;

        ConfigRespBean.DataBean.EncourageVideoIncentiveConfig conf
                = dataBean.encourage_video_incentive_config;
        if (conf == null)
            return false;
        // setEncourageVideoLeftTimes writes both counts. Setting either one to 0 is enough to make
        // this method return false.
        if (conf.left_get_times <= 0
                || conf.today_left_get_times <= 0)
            return false;
        int totalCharge = UserManager.getUserAccount().total_charge;
        // Example: a ceiling of 500 with a user total of 300 gives true. A user total of 600 gives
        // false. A ceiling equal to the user's total still passes, because the comparison is <=.
        return totalCharge <= conf.total_charge;
    }


    /**
     * @return 书城搜索配置是否开启
     */
    public static boolean isSearchBookStoreEnabled() {
        String key = "0130search_book_store_config";
        // Exact-1 switch; default off.
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 获取阅读页底部广告栏文字
     */
    public static String getReadPageBottomTips() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // Returns null when either the DataBean or its reward-video sub-config is missing.
        // Otherwise it returns the tip text, which may itself be null.
        if (dataBean == null || dataBean.getReward_video_conf() == null)
            return null;
        return dataBean.getReward_video_conf().getRead_page_bottom_tips();
    }

    /**
     * @return 阅读错误重启配置
     */
    public static ReadErrRebootBean getReadErrRebootConfig() {
        String key = "0204read_err_retry_reboot_app_conf";
        // The same bean type is read again under the same key by isReadOpenSlowConfigValid, which
        // validates the fields.
        return ConfigCacheUtil.getObject(key, ReadErrRebootBean.class);
    }

    /**
     * @return fast pay config
     */
    private static FastPayConfigBean getFastPayConfig() {
        // Private single source of the fast-pay bean. isFastPayDefault, getFastPayAmountLimit,
        // getSupportPayWays and isSettingItemShown all read through it.
        String key = "fast_pay_config";
        return ConfigCacheUtil.getObject(key, FastPayConfigBean.class);
    }


    /**
     * @return 书城搜索热词是否开启
     */
    public static boolean isBookmallSearchHotwordEnabled() {
        String key = "220112_bookmall_search_hotword";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 是否启用默认支付方式
     */
    public static boolean isFastPayDefault() {
        FastPayConfigBean config = getFastPayConfig();
        // A missing config means not default. Only fast_pay_default exactly 1 makes fast pay the
        // default.
        return config != null && config.getFast_pay_default() == 1;
    }

    public static String getEnjoyCardUrl() {
        EnjoyConfigBean bean = getEnjoyConfig();
        // An empty string comes back only when there is no config. When the config exists,
        // card_url is passed through as is and may be null.
        if (bean == null)
            return "";
        return bean.card_url;
    }

    /**
     * @return 阅读页打开缓慢弹窗配置
     */
    public static ReadOpenSlowBean getReadOpenSlowConfig() {
        String key = "0205read_open_slow_show_dialog_conf";
        return ConfigCacheUtil.getObject(key, ReadOpenSlowBean.class);
    }

    /**
     * @return 盛付通支付是否启用
     */
    public static boolean isShengPayEnabled() {
        // Two separate keys must both be exactly 1. If either is absent or holds any other value,
        // the method returns false.
        if (ConfigCacheUtil.getInt("0519shengpay", 0) != 1) {
            return false;
        }
        if (ConfigCacheUtil.getInt("0616shengpaysettinghide", 0) != 1)
            return false;
        return true;
    }

    /**
     * @return 单章订阅是否直接购买
     */
    public static boolean isSingleSubscribeDirectBuy() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // The DataBean and its slogan info are checked step by step. Only
        // single_subscribe_direct_buy_config exactly 1 returns true.
        if (dataBean != null) {
            ConfigRespBean.VipSloganInfo slogan_info =
                    dataBean.getVip_slogan_info();
            if (slogan_info != null
                    && slogan_info.getSingle_subscribe_direct_buy_config() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 微信卡配置
     */
    public static EnjoyConfigBean getEnjoyConfig() {
        String key = "0728wxcard";
        // The same bean is shared by getEnjoyCardUrl, getForwardReadTitle and hasEnjoyMark, so one
        // server key drives all three.
        return ConfigCacheUtil.getObject(key, EnjoyConfigBean.class);
    }

    /**
     * @return 阅读页付费页按钮配置
     */
    public static ReadPayPageBtnConfig getReadPayPageBtnConfig() {
        String key = "0918read_pay_page_btn_config";
        // The config is returned raw with no fallback, so callers must handle null.
        return ConfigCacheUtil.getObject(key, ReadPayPageBtnConfig.class);
    }


    /**
     * @return 是否启用了自有信息流广告
     */
    public static boolean isSelfFeedAdEnabled() {
        // This goes through getSelfFeedAdConfig. A missing bean or a status other than 1 gives
        // false.
        FeedAdConfig feedAdConfig = getSelfFeedAdConfig();
        return feedAdConfig != null && feedAdConfig.getStatus() == 1;
    }

    /**
     * @return 自有信息流广告配置
     */
    public static FeedAdConfig getSelfFeedAdConfig() {
        return ConfigCacheUtil.getObject("220112_self_feed_ad", FeedAdConfig.class);
    }

    /**
     * @return 读阅配置标记
     */
    public static boolean isUserConfigFlagOn() {
        // Unlike the rest of this class, the flag comes from the ReaderConfig2 singleton rather
        // than the config cache.
        ReaderConfig2 readerConfig2 = ReaderConfig2.getInstance();
        return readerConfig2.isFlagOn();
    }


    /**
     * @return 获取转发阅读标示文字
     */

    public static String getForwardReadTitle() {
        EnjoyConfigBean enjoyConfig = getEnjoyConfig();
        // When no config exists, the app's string resource is used. When a config exists,
        // mark_title is returned even if it is empty or null; getPayChapterTip handles this case
        // differently.
        if (enjoyConfig == null) {
            return WKRApplication.getInstance().getString(R.string.forward_read);
        }
        return enjoyConfig.mark_title;
    }

    /**
     * @return 章节解锁页文案提示
     */

    public static String getPayChapterTip() {
        String key = "0918read_pay_page_tip_config";
        ReadPayPageTipConfig readPayPageTipConfig = ConfigCacheUtil.getObject(key, ReadPayPageTipConfig.class);
        // The resource fallback applies both when the bean is missing and when pay_chapter_tip is
        // empty. TextUtils.isEmpty treats null and "" the same.
        if (readPayPageTipConfig == null ||
                TextUtils.isEmpty(readPayPageTipConfig.pay_chapter_tip)) {
            return WKRApplication.getInstance().getString(R.string.thanks_to_support_read);
        }
        return readPayPageTipConfig.pay_chapter_tip;
    }


    /**
     * @return 个推是否开启
     */
    public static boolean isGetuiConfigEnabled() {
        String key = "0911getui_config";
        // Exact-1 switch; default off.
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 会员畅读配置
     */
    public static EnjoyReadByVipConfigBean getEnjoyReadByVipConfig() {
        String key = "0818enjoy_read_by_vip_config";
        // Returned raw; callers handle null.
        return ConfigCacheUtil.getObject(key, EnjoyReadByVipConfigBean.class);
    }

    /**
     * @return 新用户召回v2配置
     */

    public static ReadRecentV2ConfigBean getRescueNewUserV2Config() {
        String key = "210325rescue_new_user_v2";
        // Read as a ReadRecentV2ConfigBean. hasRecentV2Url checks only its url field.
        return ConfigCacheUtil.getObject(key, ReadRecentV2ConfigBean.class);
    }

    /**
     * @return 引导付费提示弹窗是否开启
     */
    public static boolean isGuidePayTipDialogEnabled() {
        String key = "0114guide_pay_tip_dialog_config";
        // The default is 1, so the guide-pay tip dialog is on unless the server sends another
        // number.
        return ConfigCacheUtil.getInt(key, 1) == 1;
    }

    /**
     * @return amount limit for fast pay budget.
     */
    public static FastPayConfigBean.AmountLimit getFastPayAmountLimit() {
        FastPayConfigBean config = getFastPayConfig();
        // Null covers two cases: a missing config, and a config without an amount limit. Callers
        // cannot tell them apart.
        return config == null ? null : config.getAmount_limit();
    }

    /**
     * 随机获取一条阅读页Tip
     */

    public static String getRandomReadTip() {
        String tip = "";
        ReadTipBean readTipBean = getReadTipConfig();
        // Tips are shown only with status exactly 1 and a non-null, non-empty list. These are the
        // same conditions hasReadTips checks.
        if (readTipBean != null && readTipBean.getStatus() == 1
                && readTipBean.getTip_list() != null
                && readTipBean.getTip_list().size() > 0) {
            // The index comes from nextInt(size), which lies in [0, size). Example: with 3 tips it
            // is 0, 1 or 2. The seed is the current time, so two calls within the same millisecond
            // pick the same tip.
            Random random = new Random(System.currentTimeMillis());
            int index = random.nextInt(readTipBean.getTip_list().size());
            if (index >= readTipBean.getTip_list().size()) {
                index = 0;
            }
            tip = readTipBean.getTip_list().get(index);
        }

        // The fallback is "" rather than null, so callers can use the result without a null check.
        return tip;
    }

    /**
     * @return 是否有可展示的阅读页Tip
     */
    public static boolean hasReadTips() {
        ReadTipBean readTipBean = getReadTipConfig();
        // This matches the guard in getRandomReadTip. A true result here means getRandomReadTip
        // will return a list entry rather than "".
        return readTipBean != null && readTipBean.getStatus() == 1
                && readTipBean.getTip_list() != null
                && readTipBean.getTip_list().size() > 0;
    }

    /**
     * @return 阅读页Tip背景色
     */
    public static String getReadTipBgColor() {
        ReadTipBean readTipBean = getReadTipConfig();
        // The configured color counts only while the tip feature's status is 1. With status 0, a
        // set bg_color is ignored in favour of the fixed default.
        if (readTipBean != null && readTipBean.getStatus() == 1
                && readTipBean.getBg_color() != null
                && readTipBean.getBg_color().length() > 0) {
            return readTipBean.getBg_color();
        }
        return "#f29b38";
    }

    /**
     * @return 阅读页Tip文字颜色
     */
    public static String getReadTipTextColor() {
        ReadTipBean readTipBean = getReadTipConfig();
        // Same rule as the background color: status must be 1 and text_color non-empty, otherwise
        // the fixed white default is used.
        if (readTipBean != null && readTipBean.getStatus() == 1
                && readTipBean.getText_color() != null
                && readTipBean.getText_color().length() > 0) {
            return readTipBean.getText_color();
        }
        return "#ffffff";
    }

    /**
     * @return 批量订阅政策是否开启
     */
    public static boolean isBatchSubPolicyEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // Only batch_sub_policy exactly 1 enables the policy; a missing policy means disabled.
        ConfigRespBean.ChapterSubscribePolicy policy = dataBean.getChapter_sub_policy();
        if (policy != null
                && policy.getBatch_sub_policy() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the config is on and the chapter number is past no_click_count. Then
     * any one of three rules is enough: a chapter interval, a high ecpm, or a matching creative
     * shape. Every rule sets the same flag, so their order only changes which log line appears.
     */
    public static boolean shouldShowWenzhongFlipClick(int currentChapter, int ecpm, boolean isVertical, boolean isVideo) {
        boolean isEnabled = false;
        WenzhongAdFlipConfig config = getWenzhongAdFlipConfig();
        if (config != null) {
            LogUtil.d("flip", "wenzhongAdFlipConfig.getNo_click_count():" + config.getNo_click_count());
        }
        if (config != null && config.getStatus() == 1
                && currentChapter > config.getNo_click_count()) {
            // Interval rule: counting from no_click_count, every (flip_interval + 1)th chapter
            // qualifies. Example: no_click_count 2 and interval 3 give a distance of 4 at chapter
            // 6, so it qualifies; chapter 5 has distance 3 and does not. An interval of 0 disables
            // this rule.
            if (config.getFlip_interval() != 0
                    && (currentChapter - config.getNo_click_count()) != 0
                    && ((currentChapter - config.getNo_click_count())
                    % (config.getFlip_interval() + 1)) == 0) {
                LogUtil.d("flip", "满足每隔N章出支持点击");
                isEnabled = true;
            } else if (config.getEcpm() != 0 && ecpm > config.getEcpm()) {
                LogUtil.d("flip", "满足ECPM出支持点击");
                isEnabled = true;
            } else if (config.getVertical() != 0 && config.getVideo() != 0
                    && isVertical == (config.getVertical() == 1)
                    && isVideo == (config.getVideo() == 1)) {
                LogUtil.d("flip", "满足视频+方向出支持点击");
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * @return 文中广告翻页点击配置
     */
    public static WenzhongAdFlipConfig getWenzhongAdFlipConfig() {
        // shouldShowWenzhongFlipClick reads through this method; it also logs the no-click count.
        return ConfigCacheUtil.getObject("220302_wenzhong_ad_flip_click", WenzhongAdFlipConfig.class);
    }

    /**
     * @return 获取阅读页内容区Tip
     */
    public static ReadTipBean getReadTipConfig() {
        String key = "220128_read_tip";
        // Every read-tip accessor calls this method on its own, so each one does its own lookup.
        return ConfigCacheUtil.getObject(key, ReadTipBean.class);
    }

    /**
     * @return 重要性阅读展示是否开启
     */
    public static boolean isImportanceShowReadEnabled() {
        // Another colon-separated key, passed through unchanged. Exact-1 switch.
        String key = "220216:importance_show_read";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 是否开启了自动购买默认开关
     */
    public static boolean isAutoBuyDefaultOpen() {
        // Exact-1 switch; the auto-buy default starts off.
        return ConfigCacheUtil.getInt("auto_buy_default_open", 0) == 1;
    }

    /**
     * @return 支持的支付方式，需登录时未登录返回空列表
     */
    public static List<String> getSupportPayWays() {
        FastPayConfigBean bean = getFastPayConfig();
        // A fresh empty list is the fallback for a missing config or a missing way list. It is
        // also returned when login is required and the device is not logged in.
        List<String> ways = new ArrayList<>();
        if (bean != null && bean.getSupport_pay_way() != null) {

            if (bean.getSetting_show_login_limit() == 1) {
                if (!DeviceUtils.isLoggedIn()) return ways;
            }
            // When login is not required, or the user is logged in, the bean's own list is
            // returned without a defensive copy in this method.
            return bean.getSupport_pay_way();
        }
        return ways;
    }

    /**
     * @return 是否保存支付方式
     */
    public static boolean isSavePayWayEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        if (dataBean == null)
            return false;
        // The save_pay_way field is read directly. A missing DataBean means false; otherwise it
        // must be exactly 1.
        return dataBean.save_pay_way == 1;
    }

    /**
     * @return 开屏展示超时时长
     */

    public static long getSplashShowTimeout() {
        String key = "1030splash_show_timeout";
        // A default of 0L is returned when the timeout key is absent. Any positive value is passed
        // through unchanged.
        return ConfigCacheUtil.getLong(key, 0L);
    }

    /**
     * @return 悬浮登录文案
     */
    public static String getFloatLoginText() {
        ConfigRespBean.DataBean dataBean =
                GlobalConfigManager.getInstance().getConfig();
        // A missing DataBean gives null. Otherwise the stored text is returned, which may also be
        // null.
        if (dataBean == null)
            return null;
        return dataBean.getFloat_login_txt();
    }


    /**
     * @return 书架登录提示
     */
    public static boolean isBookShelfLoginTipsEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // Needs the account slogan info with book_shelf_login_tips_config exactly 1.
        // isBookStoreLoginTipsEnabled applies the same rule to a sibling field.
        if (dataBean != null) {
            ConfigRespBean.AccountSloganInfo accountSloganInfo = dataBean.getAccount_slogan_info();
            if (accountSloganInfo != null && accountSloganInfo.getBook_shelf_login_tips_config() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 阅读详情页是否打开菜单
     */
    public static boolean isReadDetailOpenMenuEnabled() {
        // Exact-1 switch, default 0.
        return ConfigCacheUtil.getInt("0114read_detail_open_menu", 0) == 1;
    }

    /**
     * 首充折扣信息配置
     **/
    public static boolean isFirstChargeDiscountEnabled() {
        String key = "first_charge_discount";
        // The server switch must be 1, and the device must also count as a first-charge user. The
        // second check runs only when the first passes, because && short-circuits.
        return ConfigCacheUtil.getInt(key, 0) == 1
                && DeviceUtils.isFirstChargeUser();
    }

    /**
     * @return 听书广告配置
     */
    public static AudioBookAdConf getAudioBookAdConfig() {
        String key = "211208audio_ad_conf";
        // getAudioAdSeconds, canAdPlayAudio and getAudioAdFlag all read this key, each with its
        // own fallback.
        return ConfigCacheUtil.getObject(key, AudioBookAdConf.class);
    }

    /**
     * @return 签到视频广告广告位id
     */
    public static int getSignInVideoSlotId() {
        SignInVideoConfig config = getSignInVideoConfig();
        // -1 signals no slot. hasSignInVideoPoint requires a slot above 0, so a missing config
        // disables the feature.
        if (config == null) return -1;
        return config.slot_id;

    }

    /**
     * @return 免费获得听书页广告配置
     */

    public static FreeAudioBookAdConf getFreeAudioBookAdConfig() {
        String key = "210325audio_book_ad";
        // Returned raw. getFreeAudioRewardVideoTimes supplies the 0 fallback.
        return ConfigCacheUtil.getObject(key, FreeAudioBookAdConf.class);
    }


    /**
     * @return 新注册用户拉活配置
     */

    public static RescueNewUserBean getRescueNewUserConfig() {
        String key = "210304rescue_new_user";
        // Returned raw; callers must handle null.
        return ConfigCacheUtil.getObject(key, RescueNewUserBean.class);
    }


    /**
     * @return 书城登录提示
     */
    public static boolean isBookStoreLoginTipsEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // The same shape as isBookShelfLoginTipsEnabled, but it reads
        // book_store_login_tips_config.
        if (dataBean != null) {
            ConfigRespBean.AccountSloganInfo accountSloganInfo = dataBean.getAccount_slogan_info();
            if (accountSloganInfo != null && accountSloganInfo.getBook_store_login_tips_config() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置充值激励剩余领取次数
     *
     * @param countNum
     */
    public static void setChargeIncentiveLeftGetTimes(int countNum) {

        // Mutates the in-memory incentive config from the global DataBean. Nothing is written to
        // the config cache or to storage here, and the call does nothing when the config is
        // absent.
        ConfigRespBean.DataBean.ChargeIncentiveConfig config =
                getChargeIncentiveConfig();
        if (config == null) return;

        config.left_get_times = countNum;
    }

    /**
     * @return 假付费弹窗章节间隔
     */
    public static int getFreeFakePayPopChapterGap() {
        FreeFakePayPopConfigBean bean = getFreeFakePayPopConfig();
        // A gap of 2 chapters is used when the pop config is missing. A configured 0 is returned
        // as is.
        return bean == null ? 2 : bean.pop_chapter_gap;
    }

    /**
     * @return 作者打赏页面配置
     */
    public static RewardAuthorConfigBean getRewardAuthorConfig() {
        String key = "0901reward_style_author_config";
        // Shared by getRewardAuthorStyle, the three guide-text lists and
        // getLikeUpdateFrequencyMillis.
        return ConfigCacheUtil.getObject(key, RewardAuthorConfigBean.class);
    }

    public static FreeFakePayPopConfigBean getFreeFakePayPopConfig() {
        // Every free-fake-pay accessor reads through this key and applies its own default.
        return ConfigCacheUtil.getObject("freefakepay_pop_config_v2", FreeFakePayPopConfigBean.class);
    }

    /**
     * 设置激励视频领取次数
     *
     * @param totalTimes
     */
    public static void setEncourageVideoLeftTimes(int totalTimes, int todayTimes) {
        // Overwrites both remaining counts on the live config object that
        // isEncourageVideoIncentiveAvailable reads. Example: (3, 0) leaves total uses but makes
        // the feature unavailable for today.
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        if (dataBean == null) return;

        ConfigRespBean.DataBean.EncourageVideoIncentiveConfig conf
                = dataBean.encourage_video_incentive_config;
        if (conf == null)
            return;
        conf.left_get_times = totalTimes;
        conf.today_left_get_times = todayTimes;
    }

    /**
     * @return 幸运转盘配置是否有效
     */
    public static boolean isLuckyPlateValid() {
        LuckyPlateConfigBean config = getLuckyPlateConfig();
        // Validity is decided by LuckyPlateConfigBean.isValid(). This method adds only the null
        // check.
        return config != null && config.isValid();
    }

    public static LuckyPlateConfigBean getLuckyPlateConfig() {
        String key = "0519lucky_plate";
        return ConfigCacheUtil.getObject(key, LuckyPlateConfigBean.class);
    }

    public static int getRewardAuthorStyle() {
        RewardAuthorConfigBean config = getRewardAuthorConfig();
        // Style 0 is the fallback when there is no config.
        return config == null ? 0 : config.style;
    }

    /**
     * @return 是否显示免广告按钮
     */
    public static boolean shouldShowRemAdButton() {
        // Forwards to isRemAdButtonEnabled, so both methods give the same answer.
        return isRemAdButtonEnabled();
    }

    /**
     * @return 免广告按钮配置是否为2
     */
    public static boolean isRemAdButtonEnabled() {
        // This switch compares against 2, not 1. A stored 1 therefore returns false, and only 2
        // shows the button.
        return ConfigCacheUtil.getInt("0602remadbutton", 0) == 2;
    }

    /**
     * @return 是否开启 打赏文案 提示
     */
    public static boolean isRewardAuthorConfigEnabled() {
        // Exact-1 switch.
        return ConfigCacheUtil.getInt("0825reward_author_config", 0) == 1;
    }

    public static boolean isRewardAuthorPackageEnabled() {
        // Exact-1 switch, separate from the reward author config above.
        return ConfigCacheUtil.getInt("1029reward_author_package", 0) == 1;
    }

    public static boolean hasRewardVideoConfig() {
        // Presence check only: any cached bean counts, whatever its fields hold.
        return getReadBookRewardVideo() != null;
    }

    /**
     * @return 是否开启了高价值广告配置
     */
    public static boolean isHighValueAdEnabled() {
        // Scene "6" makes getHighValueAdConfig pick its first key. Only the top-level status is
        // checked here; the per-scene list is not.
        HighValueAdConfig highValueAdConfig = getHighValueAdConfig("6");
        if (highValueAdConfig == null) {
            return false;
        }
        return highValueAdConfig.getStatus() == 1;
    }

    public static int getFreeFakePayPopCountDownTime() {
        FreeFakePayPopConfigBean bean = getFreeFakePayPopConfig();
        // A 0 countdown is used when the pop config is missing.
        return bean == null ? 0 : bean.pop_count_down_time;
    }

    public static int getFreeFakePayPopMaxShowTimes() {
        FreeFakePayPopConfigBean bean = getFreeFakePayPopConfig();
        // 0 maximum shows when missing. A caller comparing a show count with < never passes.
        return bean == null ? 0 : bean.max_show_times;
    }

    public static List<String> getRewardGuideTips() {
        RewardAuthorConfigBean config = getRewardAuthorConfig();
        // The resource array is the fallback for a missing config and for a null or empty list.
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries on that
        // path.
        List<String> guide = null;
        if (config != null) {
            guide = config.reward_guide;
        }

        if (guide == null || guide.size() <= 0) {
            guide = Arrays.asList(WKRApplication.getInstance().getResources().getStringArray(R.array.reward_guide));
        }
        return guide;
    }

    /**
     *
     * @return 签到视频广告页面提示文案
     */
    public static String getSignInVideoPageTips() {
    SignInVideoConfig config = getSignInVideoConfig();
    // "" only when there is no config. When present, video_page_tips_ex is returned as is and may
    // be null.
    if (config == null) return "";
     return config.video_page_tips_ex;
    }

    /**
     * @return 赚钱Tab样式是否为1
     */

    public static boolean isEarnOnlineTabStyleOne() {
        String key = "0714earn_online_tab_config";
        // A missing bean gives false. Only style exactly 1 gives true.
        EarnOnlineTabConfigBean config = ConfigCacheUtil.getObject(key, EarnOnlineTabConfigBean.class);
        if (config == null)
            return false;
        return config.style == 1;
    }

    /**
     * @return 是否开启高价值广告场景
     */
    public static boolean isHighValueAdSceneEnabled(String scene) {
        // scene must be non-null, because getHighValueAdConfig calls equals on it. Scene "6" reads
        // one key and every other scene reads the other.
        HighValueAdConfig highValueAdConfig = getHighValueAdConfig(scene);
        if (highValueAdConfig == null) {
            return false;
        }
        if (highValueAdConfig.getScene_conf_list() == null) {
            return false;
        }
        List<HighValueAdConfig.SceneConf> sceneConfList = highValueAdConfig.getScene_conf_list();
        if (sceneConfList == null || sceneConfList.size() <= 0) {
            return false;
        }
        int len = sceneConfList.size();
        // Scans in list order, skipping null entries and entries whose status is not 1. The first
        // active entry whose id matches the scene string wins. Example: scene "6" with an entry of
        // id 6 and status 1 gives true. The same id with status 0 is skipped.
        for (int i = 0; i < len; i++) {
            HighValueAdConfig.SceneConf sceneConf = sceneConfList.get(i);
            if (sceneConf == null) {
                continue;
            }
            if (sceneConf.getStatus() != 1) {
                continue;
            }
            // The numeric id is converted to a string for the comparison. A scene passed as "06"
            // therefore does not match id 6.
            if (String.valueOf(sceneConf.getSceneId()).equals(scene)) {
                return true;
            }
        }
        return false;
    }

    public static String getFreeFakePayPopMainTitle() {
        FreeFakePayPopConfigBean bean = getFreeFakePayPopConfig();
        // The built-in title is used when the bean is missing or its pop_main_title is null or
        // empty.
        String title = "你已经阅读到付费章节";
        if (bean != null && !TextUtils.isEmpty(bean.pop_main_title)) {
            title = bean.pop_main_title;
        }
        return title;
    }

    public static String getFreeFakePayPageTip() {
        FreeFakePayPopConfigBean bean = getFreeFakePayPopConfig();
        // Same fallback rule as the main title, applied to page_tip.
        String tip = "你已阅读到本书的付费章节";
        if (bean != null && !TextUtils.isEmpty(bean.page_tip)) {
            tip = bean.page_tip;
        }
        return tip;
    }

    /**
     * @return 激励视频关闭按钮配置
     */

    public static RewardVideoAdCloseBean getRewardVideoAdCloseConfig() {
        // Returned raw with no fallback.
        return ConfigCacheUtil.getObject("210922videocloseconf",
                RewardVideoAdCloseBean.class);
    }

    /**
     * @return 高价值广告缓存配置
     */
    public static HighValueAdConfig getHighValueAdConfig(String scene) {
        String key;
        // Exactly "6" selects the first key. Every other scene string, including "7" or "", falls
        // to the in-text key. A null scene throws here.
        if (scene.equals("6")) {
            key = "220126_high_value_ad_cache";
        } else {
            key = "220223_high_value_ad_cache_wenzhong";
        }
        LogUtil.d("cache", "高价值缓存，场景:" + scene + " key:" + key);
        return ConfigCacheUtil.getObject(key, HighValueAdConfig.class);
    }


    public static String getFreeFakePaySubContent() {
        FreeFakePayPopConfigBean bean = getFreeFakePayPopConfig();
        // The default carries a %s placeholder that the caller fills. A configured pop_sub_content
        // replaces the whole pattern, placeholder included.
        String title =  "继续免费阅读 %ss";
        if (bean != null && !TextUtils.isEmpty(bean.pop_sub_content)) {
            title = bean.pop_sub_content;
        }
        return title;
    }

    public static boolean isRewardRankEnabled() {
        String key = "0910reward_rank_config";
        // Exact-1 switch.
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    public static SignInVideoConfig getSignInVideoConfig() {
        // getSignInVideoSlotId, getSignInVideoPoint and getSignInVideoPageTips each read this key
        // separately.
        return ConfigCacheUtil.getObject("signin_video_get_point_config", SignInVideoConfig.class);
    }

    public static AdFilterByPrice getAdFilterByBottomPrice() {
        String key = "220126_ad_scene_bottom_price";
        // Returned raw; callers handle null.
        return ConfigCacheUtil.getObject(key, AdFilterByPrice.class);
    }

    public static ColorConf getAppInfoDialogColorConf() {
        // The four ad-style color configs share the ColorConf type under separate keys, so each
        // surface is styled independently.
        return ConfigCacheUtil.getObject("1231_ad_style_app_info_dialog", ColorConf.class);
    }

    public static ColorConf getExitRewardDialogColorConf() {
        return ConfigCacheUtil.getObject("1231_ad_style_exit_reward_dialog", ColorConf.class);
    }

    public static ColorConf getPageAdColorConf() {
        return ConfigCacheUtil.getObject("1231_ad_style_page_ad", ColorConf.class);
    }

    public static ColorConf getRewardVideoColorConf() {
        return ConfigCacheUtil.getObject("1231_ad_style_reward_video", ColorConf.class);
    }

    public static int getVideoRewardThreshold() {
        String key = "1029video";
        int defaultValue = 500;
        // The fallback threshold is 500 when the key is absent.
        return ConfigCacheUtil.getInt(key, defaultValue);
    }

    /**
     * @return 激励视频取消配置
     */
    public static RewardVideoCancelBean.RewardCancelItem getRewardVideoCancelItem() {
        String key = "0114reward_video_cancel_config";

        RewardVideoCancelBean cancelBean =
                ConfigCacheUtil.getObject(key, RewardVideoCancelBean.class);
        // Needs a non-empty item list. Otherwise null is returned without reading the account.
        if (cancelBean != null
                && cancelBean.items != null
                && cancelBean.items.size() > 0) {
            int totalCharge = UserManager.getUserAccount().total_charge;
            // Items are checked in list order and the first match returns. Type 1 means the user
            // has never charged (total <= 0). Types 2 and 3 need a charge from 1 to 1000, plus VIP
            // or normal state respectively. Users above 1000, or items of another type, match
            // nothing.
            for (RewardVideoCancelBean.RewardCancelItem it : cancelBean.items) {
                if (it.c_type == 1 && totalCharge <= 0) {
                    //未充值用户
                    return it;
                }

                // Example: a user with 800 charged and VIP state, with items [type 3, type 2],
                // skips type 3 and returns the type 2 item.
                if (it.c_type == 2 && totalCharge > 0 &&
                        totalCharge <= 1000 &&
                        UserManager.getUserAccount().getIsVip() == VipConstants.STATE_VIP) {
                    //充值不超过1000的用户
                    return it;
                }

                if (it.c_type == 3 && totalCharge > 0
                        && totalCharge <= 1000
                        && UserManager.getUserAccount().getIsVip() == VipConstants.STATE_NORMAL) {
                    //充值不超过1000的用户
                    return it;
                }
            }
        }
        // Null means no item fits this user. That includes every user whose total charge is over
        // 1000.
        return null;
    }

    public static boolean isTimeRewardButtonEnabled() {
        // Exact-1 switch.
        return ConfigCacheUtil.getInt("0707time_reward_button_config", 0) == 1;
    }

    public static boolean isNotificationConfigEnabled() {
        // Colon-separated key, passed as is.
        String key = "211110:910:911:notification";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    public static boolean isReadHistoryEnabled() {
        // Colon-separated key, passed as is. Exact-1 switch.
        String key = "211110:916:917:readhistory";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 付费转免费配置
     */
    public static PayToFreeConfigBean getPayToFreeConfig() {
        String key = "0721pay_to_free_config";
        PayToFreeConfigBean config =
                ConfigCacheUtil.getObject(key, PayToFreeConfigBean.class);
        // A missing config never leaks out. A default is built with style 0, and its count limit
        // comes from ReaderConfig2, so callers always get guide_config filled in.
        if (config == null) {
            config = new PayToFreeConfigBean();
            PayToFreeConfigBean.GuideConfig guideConfig = new PayToFreeConfigBean.GuideConfig();
            config.guide_config = guideConfig;
            guideConfig.style = 0;
            guideConfig.count_limit = ReaderConfig2.getInstance().getPayToFreeCountLimit();
        }
        return config;
    }

    public static boolean isBookTagV2Enabled() {
        // Exact-1 switch.
        String key = "210513book_tag_v2";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 邀请好友配置
     */
    public static FriendConfigBean getFriendConfig() {
        String key = "0715invitefriendconf";
        // Returned raw; callers handle null.
        return ConfigCacheUtil.getObject(key, FriendConfigBean.class);
    }

    public static boolean isBookEndOpen() {
        String key = "211222_book_end";
        // The first decision is made while the flag is -1. Only a book_end of 1 is cached. A false
        // result, from a missing config or any other value, is not cached, so the config is read
        // again on the next call.
        if (cachedBookEndFlag == -1) {
            //开启后缓存标记，之后不再读取配置
            BookEndConf conf = ConfigCacheUtil.getObject(key, BookEndConf.class);
            if (conf != null) {
                if (conf.book_end == 1) {
                    cachedBookEndFlag = conf.book_end;
                    return true;
                }
            }
            return false;
        } else {
            // Once cached as 1, the result stays true for the process even if the server later
            // turns it off. Only resetting cachedBookEndFlag to -1 brings back a config read.
            return cachedBookEndFlag == 1;
        }

    }

    public static boolean hasEnjoyMark() {
        // Exact-1 check on has_mark in the shared card config. A missing config means no mark.
        EnjoyConfigBean enjoyConfig = getEnjoyConfig();
        if (enjoyConfig == null)
            return false;
        return enjoyConfig.has_mark == 1;
    }

    public static boolean canAdPlayAudio() {
        // The result is false when no config is cached or is_ad_can_audio is exactly 0. Any other
        // value allows audio.
        AudioBookAdConf config = getAudioBookAdConfig();
        return config != null && config.getIs_ad_can_audio() != 0;
    }

    public static boolean isBookInOpen() {
        String key = "211222_book_end";
        // Reads the same key as isBookEndOpen, but uses the book_in field and its own cache flag.
        // The two features can therefore be latched on separately.
        if (cachedBookInFlag == -1) {
            //开启后缓存标记，之后不再读取配置
            BookEndConf conf = ConfigCacheUtil.getObject(key, BookEndConf.class);
            if (conf != null) {
                if (conf.book_in == 1) {
                    cachedBookInFlag = conf.book_in;
                    return true;
                }
            }
            return false;
        } else {
            return cachedBookInFlag == 1;
        }
    }


    public static int getAudioAdSeconds() {
        AudioBookAdConf config = getAudioBookAdConfig();
        // With no audio ad config, the ad length is 0 seconds.
        return config == null ? 0 : config.getAd_seconds();
    }

    public static int getGiftListStyle() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // Style 1 when the DataBean is missing. Otherwise the stored style is returned, even if it
        // is 0.
        if (dataBean == null) return 1;
        return dataBean.getGift_list_style();
    }

    /**
     * @return 送礼引导文案
     */
    public static List<String> getGiftGuideTips() {
        // Same fallback pattern as getRewardGuideTips, but it reads gift_guide and its own
        // resource array.
        RewardAuthorConfigBean config = getRewardAuthorConfig();
        List<String> guide = null;
        if (config != null) {
            guide = config.gift_guide;
        }

        if (guide == null || guide.size() <= 0) {
            guide = Arrays.asList(WKRApplication.getInstance().getResources().getStringArray(R.array.gift_guide));
        }
        return guide;
    }

    public static String getSingleSubscribeOriginSlogan() {
        ConfigRespBean.DataBean dataBean =
                GlobalConfigManager.getInstance().getConfig();
        // Returns null when the DataBean or the slogan info is missing. Otherwise the slogan is
        // returned as stored.
        if (dataBean != null) {
            ConfigRespBean.VipSloganInfo sloganInfo =
                    dataBean.getVip_slogan_info();
            if (sloganInfo != null) {
                return sloganInfo.getSingle_subscribe_origin_slogan();
            }
        }

        return null;
    }

    public static boolean isSingleSubscribeGuideEnabled() {
        // Exact-1 switch.
        return ConfigCacheUtil.getInt("single_subscribe_guide_conf", 0) == 1;
    }

    public static boolean isReadAdLiveInsertEnabled() {
        // Exact-1 switch.
        return ConfigCacheUtil.getInt("0121read_ad_live_insert", 0) == 1;
    }



    /**
     * @return 成长等级引导天数
     */

    public static int getGuideGrowLevelDayCount() {
        String key = "0114growlevelinfo";
        // The same key and bean as getGuidePayLimitTime. Here a missing bean gives -1, while a
        // bean with day_count 0 returns 0.
        GuidePayReadChapterBean bean = ConfigCacheUtil.getObject(key, GuidePayReadChapterBean.class);
        if (bean != null) {
            return bean.day_count;
        }
        return -1;
    }

    public static int getAudioBookRecFixedStatus() {
        // The audio recommend config ("220309audio_book_recommend") does not change it: always 1.
        return 1;
    }

    public static int getGuidePayLimitTime() {
        String key = "0114growlevelinfo";
        GuidePayReadChapterBean bean = ConfigCacheUtil.getObject(key, GuidePayReadChapterBean.class);
        // A missing bean and a stored 0 both lead to the fallback. Example: limit_time 0 becomes
        // 30 * 60 = 1800, while 600 stays 600. A negative value is not replaced.
        int limitTime = 0;
        if (bean != null) {
            limitTime = bean.limit_time;
        }
        if (limitTime == 0) {
            limitTime = 30 * 60;
        }
        return limitTime;
    }

    /**
     * @return 会员弹窗样式
     */
    public static int getVipDialogStyle() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // Style 1 when no DataBean exists; otherwise the stored style, even if it is 0.
        if (dataBean == null) {
            return 1;
        }
        return dataBean.getVip_dialog_style();
    }

    /**
     * @return 书架页tab是否开启
     */

    public static boolean isBookshelfTabEnabled() {
        String key = "220119_bookshelf_tab";
        // Exact-1 switch.
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 作者提示文案
     */

    public static List<String> getAuthorTips() {
        // The third guide-list accessor: it uses author_tips, falling back to its resource array
        // when the list is null or empty.
        RewardAuthorConfigBean config = getRewardAuthorConfig();
        List<String> guide = null;
        if (config != null) {
            guide = config.author_tips;
        }

        if (guide == null || guide.size() <= 0) {
            guide = Arrays.asList(WKRApplication.getInstance().getResources().getStringArray(R.array.author_tips));
        }
        return guide;
    }

    /**
     * @return 符合当前用户的引导付费页配置项，无则返回空
     */
    public static GuidePayPageBean.GuidePageItem getGuidePayPageItem() {
        String key = "0114guide_pay_page_config";
        // The config is looked up before the account check. If the account's VIP feature is not
        // open, null is returned, whatever the config holds.
        GuidePayPageBean bean = ConfigCacheUtil.getObject(key, GuidePayPageBean.class);
        if (!UserManager.getUserAccount().isVipOpen()) {
            return null;

        }
        // The same first-match rules by charge total and VIP state as getRewardVideoCancelItem,
        // applied to guide-page items.
        if (bean != null && bean.items != null
                && bean.items.size() > 0) {
            int totalCharge = UserManager.getUserAccount().total_charge;
            for (GuidePayPageBean.GuidePageItem it : bean.items) {
                if (it.c_type == 1 && totalCharge <= 0) {
                    //未充值用户
                    return it;
                }

                if (it.c_type == 2 && totalCharge > 0 &&
                        totalCharge <= 1000 &&
                        UserManager.getUserAccount().getIsVip() == VipConstants.STATE_VIP) {
                    //充值不超过1000的用户
                    return it;
                }

                if (it.c_type == 3 && totalCharge > 0
                        && totalCharge <= 1000
                        && UserManager.getUserAccount().getIsVip() == VipConstants.STATE_NORMAL) {
                    //充值不超过1000的用户
                    return it;
                }
            }
        }
        return null;
    }

    /**
     * @return TradPlus广告SDK是否开启
     */
    public static boolean isTradPlusAdSdkEnabled() {
        // Exact-1 switch; default off.
        return ConfigCacheUtil.getInt("211201_924_tradplus_ad_sdk", 0) == 1;
    }

    /**
     * @return 返回阅读广告是否开启
     */

    public static boolean isBackAdReadEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // Only back_ad_read exactly 1 enables it; a missing DataBean means disabled.
        if (dataBean != null && dataBean.getBack_ad_read() == 1) {
            return true;
        }
        return false;
    }

    public static BackHomeRewardVideoConf getBackHomeRewardVideoConfig() {
        // This and getBackRewardVideoConfig return the same bean type from two different keys, so
        // the two reward videos are configured independently.
        String key = "1105back_reward_video";
        return ConfigCacheUtil.getObject(key, BackHomeRewardVideoConf.class);
    }

    public static BackHomeRewardVideoConf getBackRewardVideoConfig() {
        String key = "0114back_reward_video";
        return ConfigCacheUtil.getObject(key, BackHomeRewardVideoConf.class);
    }

    /**
     * 该方法返回空代表用默认的引导文案
     *
     * @return 符合当前用户的引导付费提示配置项
     */
    public static GuidePayTipsBean.GuideTipItem getGuidePayTipItem() {
        // As in getGuidePayPageItem, the VIP-open check comes first. A null result tells the
        // caller to use its default guide text.
        GuidePayTipsBean bean = getGuidePayTipConfig();
        if (!UserManager.getUserAccount().isVipOpen()) {
            return null;
        }
        if (bean != null && bean.items != null
                && bean.items.size() > 0) {
            // First matching item wins: type 1 for users with no charge, types 2 and 3 for users
            // with a charge from 1 to 1000 who are VIP or normal.
            int totalCharge = UserManager.getUserAccount().total_charge;
            for (GuidePayTipsBean.GuideTipItem it : bean.items) {
                if (it.c_type == 1 && totalCharge <= 0) {
                    //未充值用户
                    return it;
                }

                if (it.c_type == 2 && totalCharge > 0 &&
                        totalCharge <= 1000 &&
                        UserManager.getUserAccount().getIsVip() == VipConstants.STATE_VIP) {
                    //充值不超过1000的用户
                    return it;
                }

                if (it.c_type == 3 && totalCharge > 0
                        && totalCharge <= 1000
                        && UserManager.getUserAccount().getIsVip() == VipConstants.STATE_NORMAL) {
                    //充值不超过1000的用户
                    return it;
                }
            }
        }

        return null;
    }

    /**
     * @return 是否开启阅读资源释放优化
     */
    public static boolean isReleaseReadResEnabled() {
        String key = "0901opt_release_readres_config";
        // Exact-1 switch.
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    /**
     * @return 返回奖励提醒提示配置
     */

    public static int getBackRewardRemindShowTips() {
        // Raw int with a fallback of 0. Callers interpret the value.
        return ConfigCacheUtil.getInt("1210back_reward_remind_show_tips", 0);
    }

    /**
     * @return 引导付费提示配置
     */
    public static GuidePayTipsBean getGuidePayTipConfig() {
        // getGuidePayTipItem reads through this method and does the per-user matching.
        return ConfigCacheUtil.getObject("0114guide_pay_tip_config", GuidePayTipsBean.class);
    }

    /**
     * @return 页面退出配置
     */
    public static boolean isPageCancelActivityEnabled() {
        // The default is 1, so the feature is on unless the server sends another value.
        return ConfigCacheUtil.getInt("1022page_cancel_activity", 1) == 1;
    }

    /**
     * @return 会员文案链接配置
     */

    public static VipTextLinkConfigBean getVipTextLinkConfig() {
        String key = "vip_text";
        // Same "vip_text" key as the raw-JSON readers. Here it is mapped onto a bean type instead.
        return ConfigCacheUtil.getObject(key, VipTextLinkConfigBean.class);
    }

    /**
     * @return 批量订阅文案
     */
    public static String getBatchSubText(final boolean bookSub) {
        JSONObject jsb = ConfigCacheUtil.getJSONObject("vip_text");
        if (jsb == null) {
            return null;
        }
        // true selects the text for when there are chapters to subscribe; false selects the
        // "empty" variant. Missing keys give null.
        if (bookSub) {
            return jsb.optString("batch_sub_text", null);
        } else {
            return jsb.optString("batch_sub_empty_text", null);
        }

    }

    /**
     * @return 阅读页底部关闭是否无奖励
     */
    public static boolean isReadBottomCloseNoRewardEnabled() {
        String key = "0304read_bottom_close_no_reward";
        // Exact-1 switch.
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    public static String getBatchSubVipExpiredText(final boolean bookSub) {
        JSONObject jsb = ConfigCacheUtil.getJSONObject("vip_text");

        if (jsb == null) {
            return null;
        }

        // Same true/false key choice as getBatchSubText, applied to the expired-VIP keys.
        if (bookSub) {
            return jsb.optString("batch_sub_vip_expired_text", null);
        } else {
            return jsb.optString("batch_sub_vip_expired_empty_text", null);
        }
    }

    public static String getBatchSubVipText(final boolean bookSub) {
        JSONObject jsb = ConfigCacheUtil.getJSONObject("vip_text");

        if (jsb == null) {
            return null;
        }

        // Same key choice again, for the active-VIP variants.
        if (bookSub) {
            return jsb.optString("batch_sub_vip_text", null);
        } else {
            return jsb.optString("batch_sub_vip_empty_text", null);
        }
    }

    /**
     * @return 首页应用广告弹窗配置，未下发时使用默认配置
     */
    public static ConfigRespBean.HomeAppAdDialogConfig getHomeAppAdDialogConfig() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // The server-sent dialog config is used when present. Otherwise HomeAppAdDialogUtil
        // supplies the default, so callers do not check the DataBean themselves.
        if (dataBean != null && dataBean.getHome_app_ad_pop_data() != null) {
            return dataBean.getHome_app_ad_pop_data();
        }
        return HomeAppAdDialogUtil.getDefaultConfig();
    }

    public static long getVipRemindShowFrequency() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // This and the other vip-remind readers return 0 when the DataBean or its remind info is
        // missing.
        if (dataBean == null || dataBean.getVip_remind_info() == null)
            return 0;
        return dataBean.getVip_remind_info().getShow_frequency();
    }

    /**
     * @return 会员提醒展示周期
     */
    public static long getVipRemindShowPeriod() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();

        // 0 for a missing DataBean or remind info.
        if (dataBean == null || dataBean.getVip_remind_info() == null)
            return 0;

        return dataBean.getVip_remind_info().getShow_period();
    }

    /**
     * @return 批量订阅折扣列表，解析后缓存
     */

    public static List<BatchSubscribeDiscountBean> getBatchSubscribeDiscounts() {
        // Parsed at most once per cache lifetime. Any non-null list in ConfigCacheUtil is returned
        // directly, so seeing new server data needs that field reset to null.
        List<BatchSubscribeDiscountBean> cache = ConfigCacheUtil.batchSubscribeDiscountCache;
        if (cache != null) {
            return cache;
        }
        List<BatchSubscribeDiscountBean> compressArray = new ArrayList<>();
        JSONArray subArray = ConfigCacheUtil.getJSONArray("batch_sub_dc");
        if (subArray != null) {
            for (int i = 0; i < subArray.length(); i++) {
                // Each entry is parsed on its own inside the try. A bad entry is logged and
                // skipped while the rest are kept. Example: 3 entries with the second malformed
                // give a 2-element list.
                try {
                    JSONObject json = subArray.getJSONObject(i);
                    compressArray.add(new BatchSubscribeDiscountBean(json));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        // The list is cached even when empty, for example when "batch_sub_dc" is absent. Later
        // calls then reuse the empty list without re-reading the JSON.
        ConfigCacheUtil.batchSubscribeDiscountCache = compressArray;
        return compressArray;
    }

    /**
     * @return 会员提醒等待周期
     */

    public static long getVipRemindWaitPeriod() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // 0 for a missing DataBean or remind info.
        if (dataBean == null || dataBean.getVip_remind_info() == null)
            return 0;
        return dataBean.getVip_remind_info().getWait_period();
    }

    /**
     * @return 会员提醒每周期展示次数
     */

    public static int getVipRemindShowTimesPerPeriod() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // 0 for a missing DataBean or remind info.
        if (dataBean == null || dataBean.getVip_remind_info() == null)
            return 0;
        return dataBean.getVip_remind_info().getShow_times_perperiod();
    }

    public static int getBatchSubscribeDiscountFlag() {
        List<BatchSubscribeDiscountBean> discountBeans = ReaderConfigUtil.getBatchSubscribeDiscounts();

        // 1 when at least one discount entry parsed. Parse failures count as absent.
        if (discountBeans != null && !discountBeans.isEmpty()) {
            return 1;
        }
        return 0;

    }

    /**
     * @return 运营配置
     */

    public static boolean isOpConfigOpen() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // Requires op_config with is_open exactly 1.
        if (dataBean != null) {
            ConfigRespBean.OpConfig opConfig =
                    dataBean.getOp_config();
            if (opConfig != null
                    && opConfig.getIs_open() == 1) {
                return true;
            }
        }
        return false;
    }

    public static int getAudioAdFlag() {
        // Presence check only: 1 when any audio ad bean is cached, 0 otherwise.
        return getAudioBookAdConfig() == null ? 0 : 1;
    }

    public static int getMinBatchDiscount() {
        // The starting value of 100 caps the result. Only discounts strictly below 100 can lower
        // it. Example: [90, 85] gives 85; [120] gives 100; no entries gives 100.
        int discount = 100;
        List<BatchSubscribeDiscountBean> discountBeans = getBatchSubscribeDiscounts();
        if (discountBeans == null || discountBeans.isEmpty()) {
            return discount;
        }

        for (BatchSubscribeDiscountBean bean : discountBeans) {
            if (bean.discount < discount)
                discount = bean.discount;
        }
        return discount;
    }

    public static boolean isReadContentUseCdn() {
        // Exact-1 switch.
        return ConfigCacheUtil.getInt("0225read_content_use_cdn", 0) == 1;
    }

    /**
     * @return 文中预加载高价值广告配置
     */
    public static PreloadHighValueConfig getWenzhongPreloadHighValueConfig() {
        String key = "220316_wenzhong_preload_high_value_ad_cache";
        return ConfigCacheUtil.getObject(key, PreloadHighValueConfig.class);
    }

    /**
     * @return 点赞引导文案
     */

    public static List<String> getLikeGuideTips() {
        // Same fallback rule as the other guide lists, reading like_guide and its own resource
        // array.
        RewardAuthorConfigBean config = getRewardAuthorConfig();
        List<String> guide = null;
        if (config != null) {
            guide = config.like_guide;
        }

        if (guide == null || guide.size() <= 0) {
            guide = Arrays.asList(WKRApplication.getInstance().getResources().getStringArray(R.array.lik_guide));
        }
        return guide;
    }

    public static NewSubscribeConf getNewSubscribeConfig() {
        String key = "new_subscribe";

        // shouldShowReadSubscribeTips calls this several times. Each call is a separate lookup.
        return ConfigCacheUtil.getObject(key, NewSubscribeConf.class);
    }

    public static int getNewUserPushChapterNum() {
        LimitReadChapterCountBean bean =
                ConfigCacheUtil.getObject("210312push_newuser_day", LimitReadChapterCountBean.class);
        // With no bean, the chapter number is 0. Otherwise chapter_num is returned unchanged.
        if (bean == null) {
            return 0;
        }
        return bean.chapter_num;
    }

    /**
     * @return 章末YZZ配置，优先读取新配置，未下发时读取旧配置
     */
    public static ChapterEndYZZConf getChapterEndYzzConfig() {
        String cacheKey = "210604chapter_end_yzz";
        // The first key wins. The second key is tried only when the first gives null. If both are
        // present, the second key's value is never read.
        ChapterEndYZZConf conf = ConfigCacheUtil.getObject(cacheKey, ChapterEndYZZConf.class);
        LogUtil.d("duyp", "getYZZConf 1 yzzConf = " + (conf != null ? conf.toString() : "null"));
        if (conf == null) {
            cacheKey = "210813chapter_end_yzz";
            conf = ConfigCacheUtil.getObject(cacheKey, ChapterEndYZZConf.class);
            LogUtil.d("duyp", "getYZZConf 2 yzzConf = " + (conf != null ? conf.toString() : "null"));
        }

        return conf;
    }

    public static ChapterFirstYZZConf getChapterFirstYzzConfig() {
        // Returned raw; callers handle null.
        return ConfigCacheUtil.getObject("210930yzzchapterreq", ChapterFirstYZZConf.class);
    }

    /**
     * @return 阅读页打开缓慢弹窗配置是否有效
     */
    public static boolean isReadOpenSlowConfigValid() {
        String key = "0205read_open_slow_show_dialog_conf";
        ReadOpenSlowBean bean = ConfigCacheUtil.getObject(key, ReadOpenSlowBean.class);
        // Every field must be usable: conf positive, a non-empty slow_desc, first_check_seconds
        // positive, and second_check_seconds strictly greater than the first. Example: first 3
        // with second 8 is valid; first 5 with second 5 is not.
        if (bean == null || bean.conf <= 0)
            return false;
        if (bean.slow_desc == null || bean.slow_desc.length() <= 0)
            return false;
        int firstCheckSeconds = bean.first_check_seconds;
        if (firstCheckSeconds <= 0)
            return false;
        int secondCheckSeconds = bean.second_check_seconds;
        return secondCheckSeconds > 0 && secondCheckSeconds > firstCheckSeconds;
    }


    public static boolean shouldShowReadSubscribeTips() {
        // Gates checked in order: the splash has been shown, the device allows subscribe tips, and
        // the new-subscribe config holds tips settings. Any failure returns false before the date
        // maths.
        boolean isSplashShowed = WKRApplication.getInstance().
                isShowSplashFlag();
        if (!isSplashShowed)
            return false;
        if (!DeviceUtils.canShowSubscribeTips())
            return false;

        if (getNewSubscribeConfig() == null
                || getNewSubscribeConfig().read_subscribe_time_tips == null)
            return false;

        ConfigRespBean.ReadVipTipsConfig conf =
                getNewSubscribeConfig().read_subscribe_time_tips.tips_config;
        if (conf == null)
            return false;
        int intervleDay;
        int showTimes;
        // VIP users get their own interval and daily count. Either value being 0 or negative
        // disables the tips for that user type.
        if (DeviceUtils.isVipUser()) {
            intervleDay = conf.getVip_interval_day();
            showTimes = conf.getVip_show_times_per_day();
        } else {
            intervleDay = conf.getInterval_day();
            showTimes = conf.getShow_times_per_day();
        }

        if (intervleDay <= 0
                || showTimes <= 0)
            return false;

        // Both timestamps are cut to local midnight, so the difference counts calendar days rather
        // than 24-hour spans since the last show.
        Calendar today = Calendar.getInstance(Locale.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar lastShowDay = Calendar.getInstance(Locale.getDefault());
        lastShowDay.setTimeInMillis(ReaderConfig2.getInstance().getReadSubscribeTipsLastShowTime());
        lastShowDay.set(Calendar.HOUR_OF_DAY, 0);
        lastShowDay.set(Calendar.MINUTE, 0);
        lastShowDay.set(Calendar.SECOND, 0);
        lastShowDay.set(Calendar.MILLISECOND, 0);

        // The division gives days as a double. Rounding absorbs the 23- or 25-hour days at
        // daylight-saving changes. Example: last shown at 22:00 yesterday and checked at 08:00
        // today gives diff 1.
        long diff = Math.round((today.getTimeInMillis() - lastShowDay.getTimeInMillis())
                / (1000d * 60 * 60 * 24));
        // Enough days have passed since the last show, so the tip may appear again. Example: an
        // interval of 2 with the last show two days ago gives true.
        if (diff >= intervleDay)
            return true;

        // On the same calendar day, more shows are allowed until the stored count reaches the
        // daily limit. Example: with a limit of 3, counts 0 to 2 pass and 3 fails. A diff between
        // 0 and the interval, or a negative diff, returns false.
        if (diff == 0
                && ReaderConfig2.getInstance().getReadSubscribeTipsShowTimes() < showTimes) {
            return true;
        }
        return false;
    }

    public static boolean isSingleSubPolicyEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // Only single_sub_policy exactly 1 enables the policy; a missing policy means disabled.
        ConfigRespBean.ChapterSubscribePolicy policy = dataBean.getChapter_sub_policy();
        if (policy != null
                && policy.getSingle_sub_policy() == 1) {
            return true;
        }
        return false;
    }

    public static int getVipBookShowNum() {
        ConfigRespBean.DataBean dataBean =
                GlobalConfigManager.getInstance().getConfig();
        // 0 when the DataBean or the batch-subscribe dialog config is missing.
        if (dataBean != null && dataBean.getBatch_subscribe_vip_dialog_conf() != null) {
            return dataBean.getBatch_subscribe_vip_dialog_conf().getVip_book_show_num();
        }
        return 0;
    }

    /**
     * A missing DataBean gives true, which is the opposite of most readers here. With a DataBean,
     * author_reward must be exactly 1.
     */
    public static boolean isAuthorRewardEnabled() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        if (dataBean == null)
            return true;

        return dataBean.getAuthor_reward() == 1;
    }

    public static boolean isReadCancelPayTipEnabled() {
        // Exact-1 switch.
        String key = "1015readcancelpaytip";
        return ConfigCacheUtil.getInt(key, 0) == 1;
    }

    public static boolean isSettingItemShown() {
        // When the config sets setting_show_login_limit to 1, the login check comes first. A
        // logged-out device then gets false whatever setting_item_show holds.
        FastPayConfigBean config = getFastPayConfig();
        if (config == null)
            return false;
        if (config.getSetting_show_login_limit() == 1) {
            if (!DeviceUtils.isLoggedIn()) return false;
        }
        return config.getSetting_item_show() == 1;
    }

    public static boolean hasRecentV2Url() {
        // True only with a config whose url is non-empty.
        ReadRecentV2ConfigBean bean = getRescueNewUserV2Config();
        return bean != null && !TextUtils.isEmpty(bean.url);
    }

    /**
     * @return 会员书籍标语
     */
    public static String getVipBookSlogan() {
        ConfigRespBean.DataBean dataBean =
                GlobalConfigManager.getInstance().getConfig();
        // null when the DataBean or the dialog config is missing.
        if (dataBean != null && dataBean.getBatch_subscribe_vip_dialog_conf() != null) {
            return dataBean.getBatch_subscribe_vip_dialog_conf().getVip_book_slogan();
        }
        return null;
    }

    public static int getHighTotalCharge() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        // Zero or negative values are replaced by 100000, as are a missing DataBean or charge
        // config. Example: 50000 is kept and 0 becomes 100000.
        if (dataBean != null && dataBean.getTotal_charge_conf() != null
                && dataBean.getTotal_charge_conf().getHigh_total_charge() > 0
        ) {
            return dataBean.getTotal_charge_conf().getHigh_total_charge();
        }
        return 100000;
    }

    public static String getFreeFakePaySubTitle() {
        FreeFakePayPopConfigBean bean = getFreeFakePayPopConfig();
        // The built-in subtitle is used when the bean is missing or pop_sub_title is empty.
        String title =  "本次由示例应用为你买单！";
        if (bean != null && !TextUtils.isEmpty(bean.pop_sub_title)) {
            title = bean.pop_sub_title;
        }
        return title;
    }

    /**
     * @return 批量订阅提示
     */

    public static String getBatchTip() {
        // null only when there is no DataBean; otherwise the stored tip is returned.
        ConfigRespBean.DataBean dataBean =
                GlobalConfigManager.getInstance().getConfig();
        if (dataBean != null) {
            return dataBean.getBatch_tip();
        }
        return null;
    }

    /**
     * @return 点赞更新频率（毫秒）
     */
    public static long getLikeUpdateFrequencyMillis() {
        RewardAuthorConfigBean bean = getRewardAuthorConfig();
        // like_update_frequency is taken as seconds and scaled to milliseconds. Example: 3600
        // gives 3,600,000. A missing config gives 24 hours, which is 86,400,000 ms. A config with
        // frequency 0 gives 0.
        return bean == null ?
                24 * 60 * 60 * 1000 : bean.like_update_frequency * 1000;
    }

    /**
     * Exact-1 switch.
     */
    public static boolean isReadPacketRainEnabled() {
        return ConfigCacheUtil.getInt("read_packet_rain", 0) == 1;
    }

    /**
     * @return 签到视频奖励积分
     */
    public static int getSignInVideoPoint() {
        SignInVideoConfig config = getSignInVideoConfig();
        // 0 points when there is no config, which also makes hasSignInVideoPoint false.
        if (config == null) return 0;
        return config.get_point;
    }

    public static boolean hasBenefitPhoneUrl() {
        // getBenefitPhoneConfig is called twice, and each call is its own lookup. The result is
        // true only when both see a bean and the url is non-empty.
        return getBenefitPhoneConfig() != null && !TextUtils.isEmpty(getBenefitPhoneConfig().url);
    }

    public static BenefitPhoneConfigBean getBenefitPhoneConfig() {
        String key = "0107benefit_present_phone";
        return ConfigCacheUtil.getObject(key, BenefitPhoneConfigBean.class);
    }

    /**
     * Returned raw; callers handle null.
     */
    public static BenefitActivityConfigBean getBenefitActivityConfig() {
        String key = "1226benefit_activity_config";
        return ConfigCacheUtil.getObject(key, BenefitActivityConfigBean.class);
    }

    public static boolean isBatchSubscribeSeekEnabled() {
        // Exact-1 switch.
        return ConfigCacheUtil.getInt("batch_subscribe_seek_config", 0) == 1;
    }

    public static boolean isSearchButtonOptimizeEnabled() {
        return ConfigCacheUtil.getInt("210325search_button_optimize", 0) == 1;
    }

    /**
     * @return 书末推荐样式
     */
    public static int getBookendRecommendStyle() {
        // Style 0 when the DataBean is missing.
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        if (dataBean != null) {
            return dataBean.getBookend_recommend_style();
        }
        return 0;
    }

    // Server switches the pages read; the keys are those of the config response.

    public static int getCountdownMillis() {
        // The fallback is 3000 when the key is absent. The name gives milliseconds as the unit.
        return ConfigCacheUtil.getInt("countdown_millis", 3000);
    }

    public static int getMinVersion() {
        return ConfigCacheUtil.getInt("min_version", 0);
    }

    public static int getRelatedPrefetchMode() {
        return ConfigCacheUtil.getInt("related_prefetch_mode", 0);
    }

    public static int getRewardVideoInterval() {
        return ConfigCacheUtil.getInt("reward_video_interval", 0);
    }

    /**
     * The default count is 3 rather than 0.
     */
    public static int getDefaultRewardVideoCount() {
        return ConfigCacheUtil.getInt("default_reward_video_count", 3);
    }

    public static String getCountdownFormat() {
        // The default pattern holds a %s placeholder for the caller to fill.
        return ConfigCacheUtil.getString("countdown_format", "%ss");
    }

    public static String getMainTitle() {
        return ConfigCacheUtil.getString("countdown_main_title", "");
    }

    public static String getSubTitle() {
        return ConfigCacheUtil.getString("countdown_sub_title", "");
    }

    public static String getForwardReadUrl() {
        return ConfigCacheUtil.getString("forward_read_url", "");
    }

    public static boolean checkPrivacyBeforeCharge() {
        // The default is 1, so the check is on unless the server sends another value.
        return ConfigCacheUtil.getInt("privacy_before_charge", 1) == 1;
    }

    public static boolean isApplyLogoutEnabled() {
        return ConfigCacheUtil.getInt("apply_logout_switch", 1) == 1;
    }

    public static boolean isAutoBuyTipsEnabled() {
        return ConfigCacheUtil.getInt("auto_buy_tips_switch", 1) == 1;
    }

    public static boolean isBottomBarEnabled() {
        // The default is 1, so the bottom bar shows unless the server sends another value.
        return ConfigCacheUtil.getInt("epub_bottom_bar_switch", 1) == 1;
    }

    public static boolean isCancelChargeEnabled() {
        return ConfigCacheUtil.getInt("cancel_charge_switch", 0) == 1;
    }

    public static boolean isChapterAdCheckEnabled() {
        return ConfigCacheUtil.getInt("chapter_ad_check_switch", 0) == 1;
    }

    public static boolean isChargeDoubleOn() {
        return ConfigCacheUtil.getInt("charge_double_switch", 0) == 1;
    }

    public static boolean isComicFlavor() {
        return ConfigCacheUtil.getInt("flavor_comic", 0) == 1;
    }

    public static boolean isCompactLayout() {
        return ConfigCacheUtil.getInt("page_ad_compact_layout", 0) == 1;
    }

    public static boolean isDirectChargeOpen() {
        return ConfigCacheUtil.getInt("direct_charge_switch", 0) == 1;
    }

    public static boolean isFastPayClosed() {
        return ConfigCacheUtil.getInt("fast_pay_close", 0) == 1;
    }

    public static boolean isFastPayEnabled() {
        return ConfigCacheUtil.getInt("fast_pay_switch", 0) == 1;
    }

    public static boolean isFastReadEnabled() {
        return ConfigCacheUtil.getInt("fast_read_switch", 0) == 1;
    }

    public static boolean isFirstChargeDoubleEnabled() {
        return ConfigCacheUtil.getInt("first_charge_double_switch", 0) == 1;
    }

    public static boolean isMonthRankOpen() {
        return ConfigCacheUtil.getInt("month_rank_switch", 0) == 1;
    }

    public static boolean isNeverEnabled() {
        return ConfigCacheUtil.getInt("privacy_never_switch", 0) == 1;
    }

    public static boolean isNewBookShelf() {
        return ConfigCacheUtil.getInt("new_bookshelf_switch", 0) == 1;
    }

    public static boolean isNewBookTagStyle() {
        return ConfigCacheUtil.getInt("new_book_tag_style", 0) == 1;
    }

    public static boolean isNewCategoryLayout() {
        return ConfigCacheUtil.getInt("new_category_layout", 0) == 1;
    }

    public static boolean isNewChargeActivity() {
        return ConfigCacheUtil.getInt("new_charge_activity", 0) == 1;
    }

    public static boolean isNewRecommendInfo() {
        return ConfigCacheUtil.getInt("new_recommend_info", 0) == 1;
    }

    public static boolean isNewTagStyleEnabled() {
        return ConfigCacheUtil.getInt("new_tag_style", 0) == 1;
    }

    public static boolean isNovelFlavor() {
        // The default is 1, while the comic switch above defaults to 0. With no config, the novel
        // switch is on and the comic switch is off.
        return ConfigCacheUtil.getInt("flavor_novel", 1) == 1;
    }

    public static boolean isPrivacyModeEnabled() {
        return ConfigCacheUtil.getInt("privacy_mode_switch", 0) == 1;
    }

    public static boolean isReadEndPageEnabled() {
        // The default is 1, matching the in-page switch below.
        return ConfigCacheUtil.getInt("read_end_page_switch", 1) == 1;
    }

    public static boolean isReadInPageEnabled() {
        return ConfigCacheUtil.getInt("read_in_page_switch", 1) == 1;
    }

    public static boolean isRecommendPrefetchEnabled() {
        return ConfigCacheUtil.getInt("recommend_prefetch_switch", 0) == 1;
    }

    public static boolean isRewardAuthorForced() {
        return ConfigCacheUtil.getInt("reward_author_forced", 0) == 1;
    }

    public static boolean isSdkAdModelEnabled() {
        return ConfigCacheUtil.getInt("sdk_ad_model_switch", 0) == 1;
    }

    public static boolean isSearchBoxHeaderEnabled() {
        return ConfigCacheUtil.getInt("search_box_header_switch", 1) == 1;
    }

    public static boolean isSignInAdPreloadEnabled() {
        return ConfigCacheUtil.getInt("sign_in_ad_preload", 0) == 1;
    }

    public static boolean isSignInHeaderEnabled() {
        return ConfigCacheUtil.getInt("sign_in_header_switch", 0) == 1;
    }

    public static boolean isTomatoSearchHistory() {
        return ConfigCacheUtil.getInt("search_history_style", 0) == 1;
    }

    public static boolean isVipDisabled() {
        return ConfigCacheUtil.getInt("vip_disable", 0) == 1;
    }

    public static boolean isVoucherEnabled() {
        // The default is 1, so vouchers are on unless the server sends another value.
        return ConfigCacheUtil.getInt("voucher_switch", 1) == 1;
    }

    public static boolean isWanNengChannel() {
        return ConfigCacheUtil.getInt("wanneng_channel", 0) == 1;
    }

    public static boolean isWifiFreeChannel() {
        return ConfigCacheUtil.getInt("wifi_free_channel", 0) == 1;
    }

    public static boolean shouldNotifyShow() {
        // The default is 1, so the notify entry shows unless the server sends another value.
        return ConfigCacheUtil.getInt("batch_dialog_notify_show", 1) == 1;
    }

    public static boolean shouldOffsetAddShelfFloat() {
        return ConfigCacheUtil.getInt("add_shelf_float_offset", 0) == 1;
    }

    /**
     * The login prompt the shelf's login circle shows; "" when the server sends none.
     */
    public static String getLoginTips() {
        return ConfigCacheUtil.getString("bookshelf_login_tips", "");
    }

    /**
     * How many times the shelf's in-app subscribe dialog may be shown in all.
     */
    public static int getMaxDialogTimes() {
        // A missing key allows one show.
        return ConfigCacheUtil.getInt("in_app_dialog_max_times", 1);
    }

    /**
     * True hides the shelf's book-library entry.
     */
    public static boolean isEntryHidden() {
        // The switch reads as inverted: only an exact 0 hides the entry. An absent key falls back
        // to 1, which shows it, and other values such as 2 also show it.
        return ConfigCacheUtil.getInt("book_library_entry_switch", 1) == 0;
    }

    /**
     * True lets a shelf book that is sold in-app open the subscribe flow instead of the reader.
     */
    public static boolean isInAppSubscribeEnabled() {
        return ConfigCacheUtil.getInt("in_app_subscribe_switch", 0) == 1;
    }

    /**
     * 1 counts a stored chapter as usable only once its title is stored too.
     */
    public static int getChapterTitleCheckMode() {
        // Returned raw with a default of 0. Callers compare it against the mode numbers they know.
        return ConfigCacheUtil.getInt("chapter_title_check_mode", 0);
    }
}
