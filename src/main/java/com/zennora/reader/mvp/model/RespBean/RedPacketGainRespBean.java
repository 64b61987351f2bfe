package com.zennora.reader.mvp.model.RespBean;

public class RedPacketGainRespBean extends BaseRespBean<RedPacketGainRespBean.DataBean> {
    public static class DataBean {
        private int balance;
        private int coupon;
        private int gain_point;
        private int red_num;
        private int red_point;
        private int status;
        private String title;

        public int getBalance() {
            return balance;
        }

        public int getCoupon() {
            return coupon;
        }

        public int getGain_point() {
            return gain_point;
        }

        public int getRed_num() {
            return red_num;
        }

        public int getRed_point() {
            return red_point;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }
    }
}
