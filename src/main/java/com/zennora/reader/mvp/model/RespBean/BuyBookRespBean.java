package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class BuyBookRespBean extends BaseRespBean<BuyBookRespBean.DataBean> {
    public static class DataBean {
        private int balance;
        private List<Integer> chapter_ids;
        private int coupon;
        private String red_package_id;

        public int getBalance() {
            return balance;
        }

        public List<Integer> getChapter_ids() {
            return chapter_ids;
        }

        public int getCoupon() {
            return coupon;
        }

        public String getRed_package_id() {
            return red_package_id;
        }
    }
}
