package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.RecommendCommentInfoBean;
import java.util.List;

public class CommentPageRespBean extends BaseRespBean<CommentPageRespBean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean extends RecommendCommentInfoBean {
            private String time;

            public String getTime() {
                return time;
            }
        }
    }
}
