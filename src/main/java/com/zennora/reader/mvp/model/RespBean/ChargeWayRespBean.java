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
            private int id;
            private String image;
            private int point;
            private String price;

            public int getDouble_charge() {
                return double_charge;
            }

            public int getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public int getPoint() {
                return point;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
