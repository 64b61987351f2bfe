package com.zennora.reader.mvp.model.RespBean;

public class GainReadTimeRewardRespBean extends BaseRespBean<GainReadTimeRewardRespBean.DataBean> {
    public static class DataBean {
        private int balance;
        private int coupon;
        private String message;

        public int getBalance() {
            return balance;
        }

        public int getCoupon() {
            return coupon;
        }

        public String getMessage() {
            return message;
        }
    }
}
