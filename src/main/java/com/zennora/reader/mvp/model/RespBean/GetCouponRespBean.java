package com.zennora.reader.mvp.model.RespBean;

public class GetCouponRespBean extends BaseRespBean<GetCouponRespBean.DataBean> {
    public static class DataBean {
        public int balance;
        public int coupon;
    }
}
