package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;
import java.util.List;

public class VipListRespBean extends BaseRespBean<VipListRespBean.DataBean> {
    private int book_id;

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public static class DataBean {
        private VipRightsBean vip_right;
        private List<VipItemsBean> vipitems;
        private List<CouponBean> voucher_list;
        private List<PayWaysBean> payways;

        public VipRightsBean getVip_right() {
            return vip_right;
        }

        public List<PayWaysBean> getPayWays() {
            return payways;
        }

        public List<VipItemsBean> getVipitems() {
            return vipitems;
        }

        public List<CouponBean> getVoucher_list() {
            return voucher_list;
        }

        public static class RightsItemBean {
            private String description;
            private String price;
            private String title;

            public String getDescription() {
                return description;
            }

            public String getPrice() {
                return price;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class VipItemsBean {
            public int continue_buy;
            private int expire_time;
            private int id;
            private long price;
            private long real_point;
            private int real_price;
            public String support_pay_way;
            private String tips;
            private String title;

            public int getExpire_time() {
                return expire_time;
            }

            public int getId() {
                return id;
            }

            public long getPrice() {
                return price;
            }

            public long getReal_point() {
                return real_point;
            }

            public int getReal_price() {
                return real_price;
            }

            public String getTips() {
                return tips;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class VipRightsBean {
            private String description;
            private List<RightsItemBean> rights_item;
            private String title;

            public String getDescription() {
                return description;
            }

            public List<RightsItemBean> getRights_item() {
                return rights_item;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
