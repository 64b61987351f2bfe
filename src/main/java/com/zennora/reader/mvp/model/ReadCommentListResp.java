package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

public class ReadCommentListResp extends BaseRespBean<ReadCommentListResp.DataBean> {
    public static class DataBean {
        public boolean hasCommentList() {
            // TODO
            return false;
        }
    }
}
