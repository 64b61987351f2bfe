package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import java.util.List;

public class ReadCommentListResp extends BaseRespBean<ReadCommentListResp.DataBean> {
    public static class DataBean {
        private List<CommentBean> list;

        public boolean hasCommentList() {
            return list != null && !list.isEmpty();
        }

        public static class CommentBean {
        }
    }
}
