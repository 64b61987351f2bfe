package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class CommentPageRespBean extends BaseRespBean<CommentPageRespBean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private String content;
            private String time;
            private UserBean user;

            public String getContent() {
                return content;
            }

            public String getTime() {
                return time;
            }

            public UserBean getUser() {
                return user;
            }

            public static class UserBean {
                private String avatar;
                private String nickname;

                public String getAvatar() {
                    return avatar;
                }

                public String getNickname() {
                    return nickname;
                }
            }
        }
    }
}
