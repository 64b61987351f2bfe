package com.zennora.reader.mvp.model.RespBean;

public class GuardPushFeedRespBean extends BaseRespBean<GuardPushFeedRespBean.DataBean> {
    public static class DataBean {
    }
}
