package com.zennora.reader.mvp.model.RespBean;

public class PayDiscountOrderInfoRespBean extends BaseRespBean<PayDiscountOrderInfoRespBean.DataBean> {
    public static class DataBean {
        public double amount;
        public int buy_vip;
        public int discount_type;
        public int give_point;
        public long last_order_id;
        public int point;
        public int rate;
        public double rate_amount;
    }
}
