package com.zennora.reader.mvp.model.RespBean;

import java.io.Serializable;
import java.util.List;

public class SubscribeChargeRespBean extends BaseRespBean<SubscribeChargeRespBean.DataBean> {
    public static class ChargeItemBean {
        public double amount;
        public double dis_amount;
        public int option_type;
        public int point;
    }

    public static class DataBean implements Serializable {
        public List<String> charge_items;
        public String pay_way;
        public int style;
    }
}
