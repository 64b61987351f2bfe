package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class ChargeHistoryRespBean extends BaseRespBean<ChargeHistoryRespBean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private int amount;
            private int coupon_amount;
            private long created;
            private String pay_title;
            private String pay_way;
            private int type;

            public int getAmount() {
                return amount;
            }

            public int getCoupon_amount() {
                return coupon_amount;
            }

            public long getCreated() {
                return created;
            }

            public String getPay_title() {
                return pay_title;
            }

            public String getPay_way() {
                return pay_way;
            }

            public int getType() {
                return type;
            }
        }
    }
}
