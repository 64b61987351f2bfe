package com.zennora.reader.mvp.model.RespBean;

public class ChargeIncentiveCouponRespBean extends BaseRespBean<ChargeIncentiveCouponRespBean.DataBean> {
    public static class DataBean {
        public int chapterId;
    }
}
