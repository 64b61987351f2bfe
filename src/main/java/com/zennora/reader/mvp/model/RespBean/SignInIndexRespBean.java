package com.zennora.reader.mvp.model.RespBean;

public class SignInIndexRespBean extends BaseRespBean<SignInIndexRespBean.DataBean> {
    public static class DataBean {
        private EndBean end;
        private SignInDetailRespBean.DataBean signin;
        private String type;

        public EndBean getEnd() {
            return end;
        }

        public SignInDetailRespBean.DataBean getSignin() {
            return signin;
        }

        public String getType() {
            return type;
        }

        public static class EndBean {
            private int continue_signin_days;
            private int coupon;

            public int getContinue_signin_days() {
                return continue_signin_days;
            }

            public int getCoupon() {
                return coupon;
            }
        }
    }
}
