package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class ChapterBatchBuyRespBean extends BaseRespBean<ChapterBatchBuyRespBean.DataBean> {
    public String getTag() {
        // the charge and batch-buy answers are tagged with their request's name
        Object tag = super.getTag();
        return tag == null ? null : tag.toString();
    }

    public static class DataBean {
        private int balance;
        private List<Integer> chapter_ids;
        private int coupon;
        private String red_package_id;
        private String user_voucher_id;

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

        public String getUser_voucher_id() {
            return user_voucher_id;
        }
    }
}
