package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class SignInDetailRespBean extends BaseRespBean<SignInDetailRespBean.DataBean> {
    public static class DataBean {
        private ActivityRespBean.DataBean activity;
        private int continue_signin_days;
        private int draw_num;
        private String draw_url;
        private EndBean end;
        private int is_signin;
        private LuxurySignInDataBean luxury_sign_in_data;
        private String servertime;
        private int show_big_prize;
        private List<SignInDetailList> signin_list;
        private int supplement_sign_count;

        public ActivityRespBean.DataBean getActivity() {
            return activity;
        }

        public int getContinue_signin_days() {
            return continue_signin_days;
        }

        public int getDraw_num() {
            return draw_num;
        }

        public void setDraw_num(int draw_num) {
            this.draw_num = draw_num;
        }

        public String getDraw_url() {
            return draw_url;
        }

        public EndBean getEnd() {
            return end;
        }

        public int getIs_signin() {
            return is_signin;
        }

        public LuxurySignInDataBean getLuxury_sign_in_data() {
            return luxury_sign_in_data;
        }

        public String getServertime() {
            return servertime;
        }

        public int getShow_big_prize() {
            return show_big_prize;
        }

        public List<SignInDetailList> getSignin_list() {
            return signin_list;
        }

        public int getSupplement_sign_count() {
            return supplement_sign_count;
        }

        public static class EndBean {
            private int coupon;

            public int getCoupon() {
                return coupon;
            }
        }

        public static class LuxurySignInDataBean {
            private String description;
            private String link_url;
            private String name;

            public String getDescription() {
                return description;
            }

            public String getLink_url() {
                return link_url;
            }

            public String getName() {
                return name;
            }
        }
    }

    public static class SignInDetailList {
        private String date;
        private int signin_status;

        public String getDate() {
            return date;
        }

        public int getSignin_status() {
            return signin_status;
        }
    }
}
