package com.zennora.reader.mvp.model.RespBean;

public class RedPacketStatusRespBean extends BaseRespBean<RedPacketStatusRespBean.DataBean> {
    public static class DataBean {
        private String red_package_id;
        private int status;
        private UserInfoBean user_info;
        private AdVideoConfInfo video_conf;

        public String getRed_package_id() {
            return red_package_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public AdVideoConfInfo getVideo_conf() {
            return video_conf;
        }

        public static class UserInfoBean {
            private String avatar;
            private int is_vip;
            private String nickname;
            private String title;
            private int user_id;

            public String getAvatar() {
                return avatar;
            }

            public int getIs_vip() {
                return is_vip;
            }

            public String getNickname() {
                return nickname;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getUser_id() {
                return user_id;
            }
        }
    }
}
