package com.zennora.reader.mvp.model.RespBean;

public class BindFriendRespBean extends BaseRespBean<BindFriendRespBean.DataBean> {
    public static class DataBean {
        private String action_url;
        private int get_online_amount;
        private int online_amount;
        private int online_coin;

        public String getAction_url() {
            return action_url;
        }

        public int getGet_online_amount() {
            return get_online_amount;
        }

        public int getOnline_amount() {
            return online_amount;
        }

        public int getOnline_coin() {
            return online_coin;
        }
    }
}
