package com.zennora.reader.mvp.model.RespBean;

public class EncourageVideoRespBean extends BaseRespBean<EncourageVideoRespBean.DataBean> {
    public static class DataBean {
        public long no_ad_end_time;
        public long server_time;
    }
}
