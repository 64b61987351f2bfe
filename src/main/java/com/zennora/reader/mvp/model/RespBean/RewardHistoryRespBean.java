package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class RewardHistoryRespBean extends BaseRespBean<RewardHistoryRespBean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private int amount;
            private int book_id;
            private String book_name;
            private int coupon_amount;
            private long created;
            private String title;

            public int getAmount() {
                return amount;
            }

            public int getBook_id() {
                return book_id;
            }

            public String getBook_name() {
                return book_name;
            }

            public int getCoupon_amount() {
                return coupon_amount;
            }

            public long getCreated() {
                return created;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
