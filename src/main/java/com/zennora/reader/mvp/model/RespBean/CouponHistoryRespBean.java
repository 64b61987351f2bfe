package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class CouponHistoryRespBean extends BaseRespBean<CouponHistoryRespBean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private String desc;
            private long end_time;
            private String name;
            private String title;

            public String getDesc() {
                return desc;
            }

            public long getEnd_time() {
                return end_time;
            }

            public String getName() {
                return name;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
