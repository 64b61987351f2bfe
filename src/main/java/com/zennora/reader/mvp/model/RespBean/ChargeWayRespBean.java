package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class ChargeWayRespBean extends BaseRespBean<ChargeWayRespBean.DataBean> {
    public static class DataBean {
        private List<PayWaysBean> items;

        public List<PayWaysBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private int double_charge;
            private String image;
            private String point;
            private String price;

            public String getPrice() {
                return price;
            }

            public String getPoint() {
                return point;
            }

            public int getDouble_charge() {
                return double_charge;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
