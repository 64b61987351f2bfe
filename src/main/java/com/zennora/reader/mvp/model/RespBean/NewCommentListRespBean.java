package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class NewCommentListRespBean extends BaseRespBean<NewCommentListRespBean.DataBean> {
    public static class DataBean {
        private List<CommentItemBean> items;

        public List<CommentItemBean> getItems() {
            return items;
        }

        public static class CommentItemBean {
            private String avatar;
            private String comment_content;
            private String create_cn;
            private String user_name;

            public String getAvatar() {
                return avatar;
            }

            public String getComment_content() {
                return comment_content;
            }

            public String getCreate_cn() {
                return create_cn;
            }

            public String getUser_name() {
                return user_name;
            }
        }
    }
}
