package com.zennora.reader.mvp.model.RespBean;

public class SexDetectIndexRespBean extends BaseRespBean<SexDetectIndexRespBean.DataBean> {
    public static class DataBean {
        private int ignoreRefresh;

        public int getIgnoreRefresh() {
            return ignoreRefresh;
        }
    }
}
