package com.zennora.reader.mvp.model.RespBean;

public class CommonChargeActivityRespBean extends BaseRespBean<CommonChargeActivityRespBean.DataBean> {
    public static class DataBean {
        public int action;
        public CancelCharge cancel_charge;
        public long frequency;
        public long frequency_all;
        public int page_type;

        public static class CancelCharge {
            public int ac_id;
            public String ac_text_id;
            public int activity_type;
            public double amount;
            public String button_text;
            public String button_tip;
            public int buy_vip;
            public String charge_params;
            public double gain_point;
            public double give_point;
            public String image_url;
            public int is_continue_buy;
            public int option_type;
            public String rate;
            public double real_amount;
            public String tip;
            public String title;
            public int type;
        }
    }
}
