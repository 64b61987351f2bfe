package com.zennora.reader.mvp.model.RespBean;

public class ChargeRespBean extends BaseRespBean<ChargeRespBean.DataBean> {
    public static class DataBean {
        private String code;
        public PayDiscountOrderInfoRespBean.DataBean discount_pay;
        public int fast_pay;
        private String h5_url;
        private boolean is_h5;
        private long order_id;
        private int refresh_charge_way;

        public String getCode() {
            return code;
        }

        public String getH5_url() {
            return h5_url;
        }

        public long getOrder_id() {
            return order_id;
        }

        public int getRefresh_charge_way() {
            return refresh_charge_way;
        }

        public boolean is_h5() {
            return is_h5;
        }
    }
}
