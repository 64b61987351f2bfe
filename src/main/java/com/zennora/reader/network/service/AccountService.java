package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.EnjoyReadInfo;
import com.zennora.reader.mvp.model.ReqBean.AccountLoginReqBean;
import com.zennora.reader.mvp.model.ReqBean.AuthReqBean;
import com.zennora.reader.mvp.model.RespBean.AboutRespBean;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.AvatarListRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BindFriendRespBean;
import com.zennora.reader.mvp.model.RespBean.BookLockRecRespBean;
import com.zennora.reader.mvp.model.RespBean.BookSexRespBean;
import com.zennora.reader.mvp.model.RespBean.CashOutRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeHistoryRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeIncentiveCouponRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.ComplianceListRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.CouponHistoryRespBean;
import com.zennora.reader.mvp.model.RespBean.CouponListRespBean;
import com.zennora.reader.mvp.model.RespBean.EarnListRespBean;
import com.zennora.reader.mvp.model.RespBean.EarnOnlineDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayListRespBean;
import com.zennora.reader.mvp.model.RespBean.GainEarnOnlineTaskRespBean;
import com.zennora.reader.mvp.model.RespBean.GainEarnOnlineTreasureBoxRespBean;
import com.zennora.reader.mvp.model.RespBean.GainReadTimeRewardRespBean;
import com.zennora.reader.mvp.model.RespBean.GetCouponRespBean;
import com.zennora.reader.mvp.model.RespBean.GetMyRecConfResp;
import com.zennora.reader.mvp.model.RespBean.GiftRewardRespBean;
import com.zennora.reader.mvp.model.RespBean.GuardPushFeedRespBean;
import com.zennora.reader.mvp.model.RespBean.LotteryRespBean;
import com.zennora.reader.mvp.model.RespBean.NickNameRespBean;
import com.zennora.reader.mvp.model.RespBean.NicknameListRespBean;
import com.zennora.reader.mvp.model.RespBean.PayDiscountOrderInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.PayHistoryRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadTimeRewardDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.ReaderPerferenceResp;
import com.zennora.reader.mvp.model.RespBean.RedPacketGainRespBean;
import com.zennora.reader.mvp.model.RespBean.RedPacketStatusRespBean;
import com.zennora.reader.mvp.model.RespBean.RedpacketReceiveRespBean;
import com.zennora.reader.mvp.model.RespBean.RedpacketSendRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardHistoryRespBean;
import com.zennora.reader.mvp.model.RespBean.SaveMobileRespBean;
import com.zennora.reader.mvp.model.RespBean.SetReaderPerferenceResp;
import com.zennora.reader.mvp.model.RespBean.SexDetectIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInLotteryRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInRecommendBooksRespBean;
import com.zennora.reader.mvp.model.RespBean.SyncSettingConfRespBean;
import com.zennora.reader.mvp.model.RespBean.TimeSubscribeBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.TreasureBowlRespBean;
import com.zennora.reader.mvp.model.RespBean.UploadAvatarRespBean;
import com.zennora.reader.mvp.model.RespBean.UserLevelRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.WithDrawRespBean;

import java.io.File;
import java.util.ArrayList;

/**
 * The user: device auth, login, profile, charges and orders, sign-in, earning tasks and coupons.
 */
public class AccountService extends BaseService<AccountService> {

    private static final AccountService instance = new AccountService();

    public static AccountService getInstance() {
        return instance;
    }

    public BaseRespBean<EnjoyReadInfo> checkEnjoyReadSign(String sign) {
        return get(Api.CHECK_ENJOY_READ_SIGN, respOf(EnjoyReadInfo.class), "sign", sign);
    }

    public BaseRespBean checkVersion(AuthReqBean authReqBean) {
        return post(Api.CHECK_VERSION, BaseRespBean.class, authReqBean);
    }

    public BaseRespBean updateImei() {
        return post(Api.UPDATE_IMEI, BaseRespBean.class, null);
    }

    public FastPayCheckRespBean checkFastPaySign(String signId, String packageName) {
        return get(Api.CHECK_FAST_PAY_SIGN, FastPayCheckRespBean.class, "sign_id", signId, "package_name", packageName);
    }

    public AccountInfoRespBean login(AccountLoginReqBean accountLoginReqBean) {
        return post(Api.LOGIN, AccountInfoRespBean.class, accountLoginReqBean);
    }

    public ChargeCheckRespBean orderCheck(String orderCode, long reqTime, int action) {
        return get(Api.ORDER_CHECK, ChargeCheckRespBean.class, "order_code", orderCode, "req_time", reqTime, "action", action);
    }

    public BaseRespBean mySetPrivancyConf() {
        return post(Api.MY_SET_PRIVANCY_CONF, BaseRespBean.class, null);
    }

    public NicknameListRespBean getNicknameList(int gender, int page) {
        return get(Api.GET_NICKNAME_LIST, NicknameListRespBean.class, "gender", gender, "page", page);
    }

    public AuthRespBean deviceAuth(int mode, boolean coinRatio) {
        return post(Api.DEVICE_AUTH, AuthRespBean.class, null, "mode", mode, "coin_ratio", coinRatio);
    }

    public BaseRespBean postAdExpose(String passback, int size, int duration) {
        return post(Api.POST_AD_EXPOSE, BaseRespBean.class, null, "passback", passback, "size", size, "duration", duration);
    }

    public LotteryRespBean doLottery() {
        return post(Api.DO_LOTTERY, LotteryRespBean.class, null);
    }

    /**
     * Keeps the suggested avatar and nickname the user chose, by their ids.
     */
    public BaseRespBean postAvatarNickname(String avatarId, String nicknameGroupId, String nicknameId) {
        return post(Api.POST_AVATAR_NICKNAME, BaseRespBean.class, null, "avatar_id", avatarId, "group_id", nicknameGroupId, "nickname_id", nicknameId);
    }

    public BaseRespBean feedbackAdd(String content, String identifier, String contact, long appSdcardSize, long sdcardRestSize) {
        return post(Api.FEEDBACK_ADD, BaseRespBean.class, null, "content", content, "identifier", identifier, "contact", contact, "app_sdcard_size", appSdcardSize, "sdcard_rest_size", sdcardRestSize);
    }

    public BaseRespBean reportCommonEvent(int ctype, int action, int requestCode, int resultCode, int originRatio, int currentRatio, int scene, String extra) {
        return post(Api.REPORT_COMMON_EVENT, BaseRespBean.class, null, "ctype", ctype, "action", action, "request_code", requestCode, "result_code", resultCode, "origin_ratio", originRatio, "current_ratio", currentRatio, "scene", scene, "extra", extra);
    }

    public AvatarListRespBean getAvatarList() {
        return get(Api.GET_AVATAR_LIST, AvatarListRespBean.class);
    }

    public BaseRespBean reportPageCancelActivity(int id, int duration, int ctype, int action, double coin, int passback, int actRedPack) {
        return post(Api.REPORT_PAGE_CANCEL_ACTIVITY, BaseRespBean.class, null, "id", id, "duration", duration, "ctype", ctype, "action", action, "coin", coin, "passback", passback, "act_red_pack", actRedPack);
    }

    public BaseRespBean reportRedPacketEvent(int eventType, String showTexts, int showForm, int showCount) {
        return post(Api.REPORT_RED_PACKET_EVENT, BaseRespBean.class, null, "event_type", eventType, "show_texts", showTexts, "show_form", showForm, "show_count", showCount);
    }

    public GainEarnOnlineTaskRespBean gainEarnOnlineTask(int taskId) {
        return post(Api.GAIN_EARN_ONLINE_TASK, GainEarnOnlineTaskRespBean.class, null, "task_id", taskId);
    }

    public CashOutRespBean getCashOutList() {
        return get(Api.GET_CASH_OUT_LIST, CashOutRespBean.class);
    }

    public BaseRespBean getCashOutProcess(String transId) {
        return get(Api.GET_CASH_OUT_PROCESS, BaseRespBean.class, "trans_id", transId);
    }

    public EarnOnlineDetailRespBean getEarnOnlineDetail(int netType) {
        return get(Api.GET_EARN_ONLINE_DETAIL, EarnOnlineDetailRespBean.class, "net_type", netType);
    }

    public RewardHistoryRespBean rewardHistory(int offset, int limit) {
        return get(Api.REWARD_HISTORY, RewardHistoryRespBean.class, "offset", offset, "limit", limit);
    }

    public ChargeIncentiveCouponRespBean getChargeCoupon(int bookId, int source, int price) {
        return get(Api.GET_CHARGE_COUPON, ChargeIncentiveCouponRespBean.class, "book_id", bookId, "source", source, "price", price);
    }

    public CouponHistoryRespBean getCoupons(int page, int pageSize) {
        return get(Api.GET_COUPONS, CouponHistoryRespBean.class, "page", page, "page_size", pageSize);
    }

    public BaseRespBean autoBuyList(int page, int pageSize) {
        return get(Api.AUTO_BUY_LIST, BaseRespBean.class, "page", page, "page_size", pageSize);
    }

    public SaveMobileRespBean saveMobile(int net, String imei, String mobile, int step, int type) {
        return post(Api.SAVE_MOBILE, SaveMobileRespBean.class, null, "net", net, "imei", imei, "mobile", mobile, "step", step, "type", type);
    }

    public ChargeValueTypeResBean getChargeValueType() {
        return get(Api.GET_CHARGE_VALUE_TYPE, ChargeValueTypeResBean.class);
    }

    public BaseRespBean setDhid(String dhid) {
        return post(Api.SET_DHID, BaseRespBean.class, null, "dhid", dhid);
    }

    public BaseRespBean setDhidV2(String dhid) {
        return post(Api.SET_DHID_V2, BaseRespBean.class, null, "dhid", dhid);
    }

    public SetReaderPerferenceResp setReaderPerference(String processIds, String bookIds) {
        return post(Api.SET_READER_PERFERENCE, SetReaderPerferenceResp.class, null, "process_ids", processIds, "book_ids", bookIds);
    }

    public NickNameRespBean setNickName(String nickname) {
        return post(Api.SET_NICK_NAME, NickNameRespBean.class, null, "nickname", nickname);
    }

    public BookSexRespBean getSexByBook(int bookId) {
        return get(Api.GET_SEX_BY_BOOK, BookSexRespBean.class, "book_id", bookId);
    }

    public FastPayListRespBean getFastPayList() {
        return get(Api.GET_FAST_PAY_LIST, FastPayListRespBean.class);
    }

    public PushStrongRemindRespBean getPushStrongRemind(String userId, int gender) {
        return get(Api.GET_PUSH_STRONG_REMIND, PushStrongRemindRespBean.class, "user_id", userId, "gender", gender);
    }

    public FastPayInfoRespBean getFastPayInfo(String transId, int orderType) {
        return get(Api.GET_FAST_PAY_INFO, FastPayInfoRespBean.class, "trans_id", transId, "order_type", orderType);
    }

    public ChargeRespBean charge(String uid, double coin, boolean isCooperate, int ctype, int ways, String coupon, String token, int bookId, int remarkId, int isYunPayDefault, int paywayId, String ip, int activityId, int activityCardId, int paySource, long localServerDiffTime) {
        return post(Api.CHARGE, ChargeRespBean.class, null, "uid", uid, "coin", coin, "is_cooperate", isCooperate, "ctype", ctype, "ways", ways, "coupon", coupon, "token", token, "book_id", bookId, "remark_id", remarkId, "is_yun_pay_default", isYunPayDefault, "payway_id", paywayId, "ip", ip, "activity_id", activityId, "activity_card_id", activityCardId, "pay_source", paySource, "local_server_diff_time", localServerDiffTime);
    }

    public BaseRespBean chargeCancel(long userId) {
        return post(Api.CHARGE_CANCEL, BaseRespBean.class, null, "user_id", userId);
    }

    public ChargeHistoryRespBean chargeHistory(int offset, int limit) {
        return get(Api.CHARGE_HISTORY, ChargeHistoryRespBean.class, "offset", offset, "limit", limit);
    }

    public PayHistoryRespBean payHistory(int offset, int limit) {
        return get(Api.PAY_HISTORY, PayHistoryRespBean.class, "offset", offset, "limit", limit);
    }

    public PayDiscountOrderInfoRespBean getPayDiscountOrderInfo(long orderId) {
        return get(Api.GET_PAY_DISCOUNT_ORDER_INFO, PayDiscountOrderInfoRespBean.class, "order_id", orderId);
    }

    public ChargeWayRespBean chargeWay(int type, String productId, int payActivity, int refreshCode, int isYunPayDefault, String channel, int apps, int topRechargeType) {
        return get(Api.CHARGE_WAY, ChargeWayRespBean.class, "type", type, "product_id", productId, "pay_activity", payActivity, "refresh_code", refreshCode, "is_yun_pay_default", isYunPayDefault, "channel", channel, "apps", apps, "top_recharge_type", topRechargeType);
    }

    public TreasureBowlRespBean getTreasureBowl(int gender) {
        return get(Api.GET_TREASURE_BOWL, TreasureBowlRespBean.class, "gender", gender);
    }

    public UserLevelRespBean getUserLevel() {
        return get(Api.GET_USER_LEVEL, UserLevelRespBean.class);
    }

    public GuardPushFeedRespBean getWifiGuardPushFeed(String source) {
        return get(Api.GET_WIFI_GUARD_PUSH_FEED, GuardPushFeedRespBean.class, "source", source);
    }

    public AccountInfoRespBean getInfo() {
        return get(Api.GET_INFO, AccountInfoRespBean.class);
    }

    public ConfigRespBean getConfig(int type) {
        return get(Api.GET_CONFIG, ConfigRespBean.class, "type", type);
    }

    public ReaderPerferenceResp getReaderPerference(int scene) {
        return get(Api.GET_READER_PERFERENCE, ReaderPerferenceResp.class, "scene", scene);
    }

    public CommonChargeActivityRespBean getCommonChargeActivity(int pageType, int chargeType) {
        return get(Api.GET_COMMON_CHARGE_ACTIVITY, CommonChargeActivityRespBean.class, "page_type", pageType, "charge_type", chargeType);
    }

    public SignInLotteryRespBean signInLottery() {
        return post(Api.SIGN_IN_LOTTERY, SignInLotteryRespBean.class, null);
    }

    public GainReadTimeRewardRespBean gainReadTimeReward() {
        return post(Api.GAIN_READ_TIME_REWARD, GainReadTimeRewardRespBean.class, null);
    }

    public ComplianceListRespBean getComplianceList() {
        return get(Api.GET_COMPLIANCE_LIST, ComplianceListRespBean.class);
    }

    public BaseRespBean postVipLinkExpose(int channel, int linkType, String passback) {
        return post(Api.POST_VIP_LINK_EXPOSE, BaseRespBean.class, null, "channel", channel, "link_type", linkType, "passback", passback);
    }

    public GainEarnOnlineTreasureBoxRespBean gainEarnOnlineTreasureBox() {
        return post(Api.GAIN_EARN_ONLINE_TREASURE_BOX, GainEarnOnlineTreasureBoxRespBean.class, null);
    }

    public ReadTimeRewardDetailRespBean postReadTimeRewardDetail(int page, int pageSize) {
        return get(Api.POST_READ_TIME_REWARD_DETAIL, ReadTimeRewardDetailRespBean.class, "page", page, "page_size", pageSize);
    }

    public AboutRespBean getAbout() {
        return get(Api.GET_ABOUT, AboutRespBean.class);
    }

    public SexDetectIndexRespBean sexDetectIndex(String uniqueId, ArrayList<String> bookIds) {
        return post(Api.SEX_DETECT_INDEX, SexDetectIndexRespBean.class, bookIds, "unique_id", uniqueId);
    }

    public EarnListRespBean getEarnListInfo(int type, int page, int pageSize) {
        return get(Api.GET_EARN_LIST_INFO, EarnListRespBean.class, "type", type, "page", page, "page_size", pageSize);
    }

    public BindFriendRespBean bindFriend(String friendUserId) {
        return post(Api.BIND_FRIEND, BindFriendRespBean.class, null, "friend_user_id", friendUserId);
    }

    public BaseRespBean getEarnInfo() {
        return get(Api.GET_EARN_INFO, BaseRespBean.class);
    }

    public GetCouponRespBean getLevelCoupon(int level, int action) {
        return post(Api.GET_LEVEL_COUPON, GetCouponRespBean.class, null, "level", level, "action", action);
    }

    public AccountInfoRespBean logout() {
        return post(Api.LOGOUT, AccountInfoRespBean.class, null);
    }

    public ActivityRespBean getChargeAcList() {
        return get(Api.GET_CHARGE_AC_LIST, ActivityRespBean.class);
    }

    /**
     * The charge activity offered for a charge type.
     */
    public ActivityRespBean getChargeAcList(int type) {
        return get(Api.GET_CHARGE_AC_LIST, ActivityRespBean.class, "type", type);
    }

    public VipListRespBean showVipList(String style, int vipType) {
        return get(Api.SHOW_VIP_LIST, VipListRespBean.class, "style", style, "vip_type", vipType);
    }

    public BaseRespBean takeInActivity(int activityId) {
        return post(Api.TAKE_IN_ACTIVITY, BaseRespBean.class, null, "activity_id", activityId);
    }

    public CouponListRespBean getMyCoupons(int page, int pageSize) {
        return get(Api.GET_MY_COUPONS, CouponListRespBean.class, "page", page, "page_size", pageSize);
    }

    public UploadAvatarRespBean uploadAvatar(String path) {
        return upload(Api.UPLOAD_AVATAR, UploadAvatarRespBean.class, new File(path));
    }

    public BookLockRecRespBean bookLockRec(int bookId) {
        return get(Api.BOOK_LOCK_REC, BookLockRecRespBean.class, "book_id", bookId);
    }

    public BaseRespBean setSex(int sex) {
        return post(Api.SET_SEX, BaseRespBean.class, null, "sex", sex);
    }

    public BaseRespBean getEnjoyReadSignInfo(int signType) {
        return get(Api.GET_ENJOY_READ_SIGN_INFO, BaseRespBean.class, "sign_type", signType);
    }

    public SignInIndexRespBean setSignInIndex(String tag) {
        return get(Api.SET_SIGN_IN_INDEX, SignInIndexRespBean.class, "tag", tag);
    }

    public SignInDetailRespBean getSignInDetail() {
        return get(Api.GET_SIGN_IN_DETAIL, SignInDetailRespBean.class);
    }

    public SignInChkdayRespBean signInChkday() {
        return post(Api.SIGN_IN_CHKDAY, SignInChkdayRespBean.class, null);
    }

    public SignInRecommendBooksRespBean signInRecommendBooks() {
        return get(Api.SIGN_IN_RECOMMEND_BOOKS, SignInRecommendBooksRespBean.class);
    }

    public TimeSubscribeBuyRespBean buyTimeSubscribe(int type) {
        return post(Api.BUY_TIME_SUBSCRIBE, TimeSubscribeBuyRespBean.class, null, "type", type);
    }

    public BaseRespBean activeReport(int isOn, int type, int adId) {
        return post(Api.ACTIVE_REPORT, BaseRespBean.class, null, "is_on", isOn, "type", type, "ad_id", adId);
    }

    public GiftRewardRespBean giftReward(int userId, int giftBoxId, int giftCardId, int sex, int messageType) {
        return post(Api.GIFT_REWARD, GiftRewardRespBean.class, null, "user_id", userId, "gift_box_id", giftBoxId, "gift_card_id", giftCardId, "sex", sex, "message_type", messageType);
    }

    public BaseRespBean getRewardResidualEquity(int sex) {
        return get(Api.GET_REWARD_RESIDUAL_EQUITY, BaseRespBean.class, "sex", sex);
    }

    public WithDrawRespBean withDrawlViaWifiPay(int amount, int transferType, int playLifeRedPacketType, String transAmount, String accountName, String accountNo) {
        return post(Api.WITH_DRAWL_VIA_WIFI_PAY, WithDrawRespBean.class, null, "amount", amount, "transfer_type", transferType, "play_life_red_packet_type", playLifeRedPacketType, "trans_amount", transAmount, "account_name", accountName, "account_no", accountNo);
    }

    public PopOpRespBean getPopOp(String id) {
        return get(Api.GET_POP_OP, PopOpRespBean.class, "id", id);
    }

    public BaseRespBean reportNotificationCommonEvent(boolean enabled) {
        return post(Api.REPORT_NOTIFICATION_COMMON_EVENT, BaseRespBean.class, null, "enabled", enabled);
    }

    public GetMyRecConfResp getMyRecConf() {
        return get(Api.GET_MY_REC_CONF, GetMyRecConfResp.class);
    }

    public BaseRespBean setMyRecConf(int userStatus, int userStatus2) {
        return post(Api.SET_MY_REC_CONF, BaseRespBean.class, null, "user_status", userStatus, "user_status2", userStatus2);
    }

    public BaseRespBean getBookAuth(String bookId, String action) {
        return get(Api.GET_BOOK_AUTH, BaseRespBean.class, "book_id", bookId, "action", action);
    }

    public SyncSettingConfRespBean syncSettingConf(String settings, int source, String reportKey) {
        return post(Api.SYNC_SETTING_CONF, SyncSettingConfRespBean.class, settings, "source", source, "report_key", reportKey);
    }

    public RedPacketStatusRespBean getRedPacketStatus(String redPacketId) {
        return get(Api.GET_RED_PACKET_STATUS, RedPacketStatusRespBean.class, "red_packet_id", redPacketId);
    }

    public RedPacketGainRespBean gainRedPacket(String redPacketId, int source) {
        return post(Api.GAIN_RED_PACKET, RedPacketGainRespBean.class, null, "red_packet_id", redPacketId, "source", source);
    }

    public RedpacketReceiveRespBean getRedPacketReceiveList(int offset, int limit) {
        return get(Api.GET_RED_PACKET_RECEIVE_LIST, RedpacketReceiveRespBean.class, "offset", offset, "limit", limit);
    }

    public RedpacketSendRespBean getRedPacketSendList(int offset, int limit) {
        return get(Api.GET_RED_PACKET_SEND_LIST, RedpacketSendRespBean.class, "offset", offset, "limit", limit);
    }
}
