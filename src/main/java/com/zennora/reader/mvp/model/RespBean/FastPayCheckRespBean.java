package com.zennora.reader.mvp.model.RespBean;

public class FastPayCheckRespBean extends BaseRespBean<FastPayCheckRespBean.DataBean> {
    public static class DataBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
