package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;
import java.io.Serializable;
import java.util.List;

public class ChapterSubscribeFaceValueRespBean extends BaseRespBean<ChapterSubscribeFaceValueRespBean.DataBean> {
    private int book_id;

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public static class DataBean {
        private int book_id;
        private int chapter_id;
        private String chapter_name;
        private List<ChargeOptionsBean> charge_options;
        private Serializable config_options;
        private List<OptionsBean> options;
        private List<PayWaysBean> payways;
        private VipListRespBean.DataBean.VipRightsBean vip_right;
        private List<CouponBean> voucher_list;

        public int getBook_id() {
            return book_id;
        }

        public int getChapter_id() {
            return chapter_id;
        }

        public String getChapter_name() {
            return chapter_name;
        }

        public List<ChargeOptionsBean> getCharge_options() {
            return charge_options;
        }

        public Serializable getConfig_options() {
            return config_options;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public List<PayWaysBean> getPayways() {
            return payways;
        }

        public VipListRespBean.DataBean.VipRightsBean getVip_right() {
            return vip_right;
        }

        public List<CouponBean> getVoucher_list() {
            return voucher_list;
        }

        public static class OptionsBean implements Serializable {
            private int amount;
            private int chapter_count;
            private int coupon_amount;
            private String coupon_amount_title;
            private boolean disable;
            private String title;
            private int vip_amount;

            public int getAmount() {
                return amount;
            }

            public int getChapter_count() {
                return chapter_count;
            }

            public int getCoupon_amount() {
                return coupon_amount;
            }

            public String getCoupon_amount_title() {
                return coupon_amount_title;
            }

            public boolean isDisable() {
                return disable;
            }

            public String getTitle() {
                return title;
            }

            public int getVip_amount() {
                return vip_amount;
            }
        }
    }
}
