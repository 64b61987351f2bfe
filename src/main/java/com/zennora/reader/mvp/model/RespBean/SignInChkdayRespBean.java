package com.zennora.reader.mvp.model.RespBean;

public class SignInChkdayRespBean extends BaseRespBean<SignInChkdayRespBean.DataBean> {
    public static class DataBean {
        private int continue_signin_days;
        private int is_signin;
        private SignPushConfig push_conf;
        private int push_status;

        public int getContinue_signin_days() {
            return continue_signin_days;
        }

        public int getIs_signin() {
            return is_signin;
        }

        public void setIs_signin(int is_signin) {
            this.is_signin = is_signin;
        }

        public SignPushConfig getPush_conf() {
            return push_conf;
        }

        public int getPush_status() {
            return push_status;
        }
    }

    /**
     * The sign-in reminder's texts.
     */
    public static class SignPushConfig {
        private String content;
        private String title;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }
    }
}
