package com.zennora.reader.mvp.model.RespBean;

public class TimeSubscribeBuyRespBean extends BaseRespBean<TimeSubscribeBuyRespBean.DataBean> {
    public static class DataBean {
        private int balance;
        private int coupon;
        public long server_time;
        private TimeSubscribeInfo time_subscribe_info;

        public int getBalance() {
            return balance;
        }

        public int getCoupon() {
            return coupon;
        }

        public TimeSubscribeInfo getTime_subscribe_info() {
            return time_subscribe_info;
        }
    }

    public static class TimeSubscribeInfo {
        private long subscribe_endtime;
        private int subscribe_status;

        public long getSubscribe_endtime() {
            return subscribe_endtime;
        }

        public int getSubscribe_status() {
            return subscribe_status;
        }
    }
}
