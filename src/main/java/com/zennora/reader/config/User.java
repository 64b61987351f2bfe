package com.zennora.reader.config;

import android.text.TextUtils;

import com.zennora.reader.constant.VipStatus;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.EarnOnlineInfoBean;
import com.zennora.reader.mvp.model.EnjoyReadInfo;
import com.zennora.reader.mvp.model.TimeSubscribeInfoBean;
import com.zennora.reader.mvp.model.VipInfoBean;

import java.util.List;

/**
 * The signed-in user: the account the server last sent and what the auth call handed out (token,
 * key, host, device id), kept in user.json so that they survive a restart.
 */
public class User {

    private static final User INSTANCE = new User();

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_KEY_H5 = "token_key_h5";
    private static final String KEY_KEY = "key";
    private static final String KEY_HOST = "host";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SEX = "sex";
    private static final String KEY_AUTH_MODE = "auth_mode";
    private static final String KEY_CHANNEL_TYPE = "channel_type";
    private static final String KEY_MESSAGE_COUNT = "message_count";
    private static final String KEY_HAS_NEW_MESSAGE = "has_new_message";

    private final ChapterLoader store = new ChapterLoader("user.json", true, "user");
    private UserAccount account;

    public static User getInstance() {
        return INSTANCE;
    }

    /**
     * Never null: before any account was saved this is an empty one.
     */
    public synchronized UserAccount getAccount() {
        if (account == null) {
            account = new JsonConverter().fromJson(store.getString(KEY_ACCOUNT, null), UserAccount.class);
            if (account == null) {
                account = new UserAccount();
            }
        }
        return account;
    }

    public synchronized void setAccount(UserAccount account) {
        this.account = account;
        store.putString(KEY_ACCOUNT, account == null ? null : new JsonConverter().toJson(account));
    }

    private synchronized void saveAccount() {
        setAccount(getAccount());
    }

    public void setVipInfo(VipInfoBean vipInfo) {
        getAccount().vip_info = vipInfo;
        saveAccount();
    }

    public void setNickname(String nickname) {
        getAccount().nickname = nickname;
        saveAccount();
    }

    public void setAvatar(String avatar) {
        getAccount().avatar = avatar;
        saveAccount();
    }

    /**
     * The points the user can spend.
     */
    public int getBalance() {
        return getAccount().balance;
    }

    /**
     * The coupon coins, spent before the points.
     */
    public int getCoinBalance() {
        return getAccount().coupon;
    }

    public String getToken() {
        return store.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        store.putString(KEY_TOKEN, token);
    }

    public String getTokenKey() {
        return store.getString(KEY_TOKEN_KEY_H5, "");
    }

    public void setTokenKeyH5(String tokenKey) {
        store.putString(KEY_TOKEN_KEY_H5, tokenKey);
    }

    public String getKey() {
        return store.getString(KEY_KEY, "");
    }

    public void setKey(String key) {
        store.putString(KEY_KEY, key);
    }

    public String getHost() {
        return store.getString(KEY_HOST, "");
    }

    public void setHost(String host) {
        store.putString(KEY_HOST, host);
    }

    public String getDeviceId() {
        return store.getString(KEY_DEVICE_ID, "");
    }

    public void setDeviceId(String deviceId) {
        store.putString(KEY_DEVICE_ID, deviceId);
    }

    /**
     * 0 not chosen, 1 male, 2 female.
     */
    public int getSex() {
        return store.getInt(KEY_SEX, 0);
    }

    public void setSex(int sex) {
        store.putInt(KEY_SEX, sex);
    }

    public int getAuthMode() {
        return store.getInt(KEY_AUTH_MODE, 0);
    }

    public void setAuthMode(int authMode) {
        store.putInt(KEY_AUTH_MODE, authMode);
    }

    public int getChannelType() {
        return store.getInt(KEY_CHANNEL_TYPE, 0);
    }

    public void setChannelType(int channelType) {
        store.putInt(KEY_CHANNEL_TYPE, channelType);
    }

    /**
     * The unread messages behind the badge.
     */
    public int getMessageCount() {
        return store.getInt(KEY_MESSAGE_COUNT, 0);
    }

    public void setMessageCount(int count) {
        store.putInt(KEY_MESSAGE_COUNT, Math.max(count, 0));
    }

    public boolean hasNewMessage() {
        return store.getBoolean(KEY_HAS_NEW_MESSAGE, false);
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        store.putBoolean(KEY_HAS_NEW_MESSAGE, hasNewMessage);
    }

    /**
     * Forgets the account and everything the auth call handed out.
     */
    public synchronized void clear() {
        account = null;
        store.clear();
    }

    /**
     * The account as the server sends it; the field names are the JSON keys.
     */
    public static class UserAccount {
        public String id;
        public String nickname;
        public String avatar;
        public int sex;
        public String token;
        public String union;
        public int balance;
        public int coupon;
        public int total_charge;
        public int charge_get_double;
        public int msg_count;
        public int is_open_vip;
        public int vip_discount_rate;
        public int expired_voucher_today;
        public int available_voucher_count;
        public int need_set_nickname;
        public String vip_slogan;
        public String login_slogan;
        public String mobile_simple_code;
        public VipInfoBean vip_info;
        public LevelInfo level_info;
        public EarnOnlineInfoBean earn_online_info;
        public TimeSubscribeInfoBean time_subscribe_info;
        public EnjoyReadInfo enjoy_read_info;
        public List<OpenIdBean> openIds;

        public boolean isLoggedIn() {
            return !TextUtils.isEmpty(union);
        }

        /**
         * Whether VIP is offered to this user at all.
         */
        public boolean isVipOpen() {
            return is_open_vip == 1;
        }

        public int getIsVip() {
            return vip_info == null ? VipStatus.NORMAL : vip_info.getIs_vip();
        }

        public boolean isVip() {
            return getIsVip() == VipStatus.VIP;
        }

        public boolean isVipExpired() {
            return getIsVip() == VipStatus.EXPIRED;
        }

        /**
         * The percentage of the price a VIP pays, 100 when there is no discount.
         */
        public int getVipDiscountRate() {
            return vip_discount_rate > 0 && vip_discount_rate <= 100 ? vip_discount_rate : 100;
        }

        public boolean isVipDisCountRateAble() {
            return isVip() && getVipDiscountRate() < 100;
        }

        public boolean hasExpiredVoucherToday() {
            return expired_voucher_today == 1;
        }

        public int getAvailableVoucherCount() {
            return available_voucher_count;
        }

        public boolean need_set_nickname() {
            return need_set_nickname == 1;
        }

        public static class OpenIdBean {
            public String type;
            public String openId;
        }

        public static class LevelInfo {
            public int level;
            public int lucky_value;
        }
    }
}
