package com.zennora.reader.mvp.model;

public class RecommendCommentInfoBean {
    private String content;
    private UserBean user;

    public String getContent() {
        return content;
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
