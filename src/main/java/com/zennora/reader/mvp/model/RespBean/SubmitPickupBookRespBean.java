package com.zennora.reader.mvp.model.RespBean;

public class SubmitPickupBookRespBean extends BaseRespBean<SubmitPickupBookRespBean.DataBean> {
    public static class DataBean {
        public int level;
        public int unpickup_num;
    }
}
