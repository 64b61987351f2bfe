package com.zennora.reader.mvp.model.RespBean;

import java.io.Serializable;
import java.util.List;

public class ChargeValueTypeResBean extends BaseRespBean<ChargeValueTypeResBean.DataBean> {
    public static class DataBean implements Serializable {
        private List<ChargeOptionsBean> charge_options;
        private List<ChargeWayRespBean.DataBean.ItemsBean> items;
        private List<PayWaysBean> payways;

        public void setCharge_options(List<ChargeOptionsBean> charge_options) {
            this.charge_options = charge_options;
        }

        public List<ChargeWayRespBean.DataBean.ItemsBean> getItems() {
            return items;
        }

        public List<PayWaysBean> getPayWays() {
            return payways;
        }

        public void setPayWays(List<PayWaysBean> payWays) {
            this.payways = payWays;
        }
    }
}
