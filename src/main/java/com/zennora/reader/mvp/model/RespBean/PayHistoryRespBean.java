package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class PayHistoryRespBean extends BaseRespBean<PayHistoryRespBean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private int amount;
            private int book_id;
            private int coupon_amount;
            private long created;
            private String msgTips;
            private String msgTitle;
            private String name;

            public int getAmount() {
                return amount;
            }

            public int getBook_id() {
                return book_id;
            }

            public int getCoupon_amount() {
                return coupon_amount;
            }

            public long getCreated() {
                return created;
            }

            public String getMsgTips() {
                return msgTips;
            }

            public String getMsgTitle() {
                return msgTitle;
            }

            public String getName() {
                return name;
            }
        }
    }
}
