package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class ChargeValueTypeResBean extends BaseRespBean<ChargeValueTypeResBean.DataBean> {
    public static class DataBean {
        private List<ChargeOptionsBean> charge_options;
        private List<PayWaysBean> payWays;

        public List<com.zennora.reader.mvp.model.RespBean.PayWaysBean> getPayWays() {
            return payWays;
        }

        public void setPayWays(List<com.zennora.reader.mvp.model.RespBean.PayWaysBean> payWays) {
            this.payWays = payWays;
        }

        public void setCharge_options(List<com.zennora.reader.mvp.model.RespBean.ChargeOptionsBean> charge_options) {
            this.charge_options = charge_options;
        }
    }
}
