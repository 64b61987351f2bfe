package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.VipInfoBean;

public class ChargeCheckRespBean extends BaseRespBean<ChargeCheckRespBean.DataBean> {
    public String getTag() {
        // the charge and batch-buy answers are tagged with their request's name
        Object tag = super.getTag();
        return tag == null ? null : tag.toString();
    }

    public static class DataBean {
        private int balance;
        private int charge_get_double;
        private int coupon;
        private User.UserAccount.LevelInfo level_info;
        private int local_is_discount_order;
        private int new_supplement_sign_count;
        private boolean notDiscountOrder;
        private String order_id;
        private int pay_balance;
        private int pay_coupon;
        public int server_time;
        private int state;
        private TimeSubscribeBuyRespBean.TimeSubscribeInfo time_subscribe_info;
        private int total_charge;
        private String user_voucher_id;
        private VipInfoBean vip_info;

        public int getBalance() {
            return balance;
        }

        public int getCharge_get_double() {
            return charge_get_double;
        }

        public int getCoupon() {
            return coupon;
        }

        public User.UserAccount.LevelInfo getLevel_info() {
            return level_info;
        }

        public void setLocal_is_discount_order(int local_is_discount_order) {
            this.local_is_discount_order = local_is_discount_order;
        }

        public int getNew_supplement_sign_count() {
            return new_supplement_sign_count;
        }

        public boolean isNotDiscountOrder() {
            return notDiscountOrder;
        }

        public String getOrder_id() {
            return order_id;
        }

        public int getPay_balance() {
            return pay_balance;
        }

        public int getPay_coupon() {
            return pay_coupon;
        }

        public int getState() {
            return state;
        }

        public TimeSubscribeBuyRespBean.TimeSubscribeInfo getTime_subscribe_info() {
            return time_subscribe_info;
        }

        public int getTotal_charge() {
            return total_charge;
        }

        public String getUser_voucher_id() {
            return user_voucher_id;
        }

        public VipInfoBean getVip_info() {
            return vip_info;
        }
    }
}
