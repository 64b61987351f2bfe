package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import java.util.List;

public class ReadCommentListResp extends BaseRespBean<ReadCommentListResp.DataBean> {
    public static class DataBean {
        private List<CommentBean> list;

        public boolean hasCommentList() {
            return list != null && !list.isEmpty();
        }

        public List<CommentBean> getList() {
            return list;
        }

        public static class CommentBean extends BookDetailRespBean.DataBean.CommentItemBean {
        }
    }
}
