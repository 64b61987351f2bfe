package com.zennora.reader.mvp.model.RespBean;

public class GainEarnOnlineTaskRespBean extends BaseRespBean<GainEarnOnlineTaskRespBean.DataBean> {
    public static class DataBean {
        public int get_online_amount;
        public int get_online_coin;
        public int online_amount;
        public int online_coin;
    }
}
