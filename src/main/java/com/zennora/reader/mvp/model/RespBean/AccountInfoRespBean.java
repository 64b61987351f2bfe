package com.zennora.reader.mvp.model.RespBean;

import com.google.gson.Gson;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.EarnOnlineInfoBean;
import com.zennora.reader.mvp.model.EnjoyReadInfo;
import com.zennora.reader.mvp.model.TimeSubscribeInfoBean;
import com.zennora.reader.mvp.model.VipInfoBean;

import java.util.List;

public class AccountInfoRespBean extends BaseRespBean<AccountInfoRespBean.DataBean> {
    public static class DataBean {
        private String benefit_center_text;
        private EnjoyReadInfo enjoy_read_info;
        private String id;
        private int is_refresh;
        private int msg_count;
        private OnlineBindInfoBean online_bind_info;
        private String register_time;
        private long server_time;
        private int set_sex_show;
        private TimeSubscribeInfoBean time_subscribe_info;
        private String token;
        private String token_key_h5;
        private String union;
        private VipInfoBean vip_info;
        private String wifipaytoken;
        // The rest of the account, read by User.UserAccount from toJson().
        private String nickname;
        private String avatar;
        private int sex;
        private int balance;
        private int coupon;
        private int total_charge;
        private int charge_get_double;
        private int is_open_vip;
        private int vip_discount_rate;
        private int expired_voucher_today;
        private int available_voucher_count;
        private int need_set_nickname;
        private String vip_slogan;
        private String login_slogan;
        private String mobile_simple_code;
        private EarnOnlineInfoBean earn_online_info;
        private User.UserAccount.LevelInfo level_info;
        private List<User.UserAccount.OpenIdBean> openIds;

        public String getBenefit_center_text() {
            return benefit_center_text;
        }

        public EnjoyReadInfo getEnjoy_read_info() {
            return enjoy_read_info;
        }

        public String getId() {
            return id;
        }

        public int getIs_refresh() {
            return is_refresh;
        }

        public int getMsg_count() {
            return msg_count;
        }

        public OnlineBindInfoBean getOnline_bind_info() {
            return online_bind_info;
        }

        public String getRegister_time() {
            return register_time;
        }

        public long getServer_time() {
            return server_time;
        }

        public int getSet_sex_show() {
            return set_sex_show;
        }

        public TimeSubscribeInfoBean getTime_subscribe_info() {
            return time_subscribe_info;
        }

        public String getToken() {
            return token;
        }

        public String getToken_key_h5() {
            return token_key_h5;
        }

        public String getUnion() {
            return union;
        }

        public VipInfoBean getVip_info() {
            return vip_info;
        }

        public String getWifipaytoken() {
            return wifipaytoken;
        }

        public int getSex() {
            return sex;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }

        public static class OnlineBindInfoBean {
            public int is_bind;
        }
    }
}
