package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import java.util.ArrayList;

public class SignInLotteryRespBean extends BaseRespBean<SignInLotteryRespBean.DataBean> {
    public static class DataBean {
        private ActivityRespBean.DataBean activity;
        private ArrayList<LotteryPrizeModel> list;
        private int lottery_times;
        private int prize_id;
        private int prize_num;
        private RewardVideoBean reward_video;
        private int type;
        private VipInfoBean vip_info;
        private CouponBean voucher;
        private String voucher_name;

        public ActivityRespBean.DataBean getActivity() {
            return activity;
        }

        public ArrayList<LotteryPrizeModel> getList() {
            return list;
        }

        public int getLottery_times() {
            return lottery_times;
        }

        public int getPrize_id() {
            return prize_id;
        }

        public int getPrize_num() {
            return prize_num;
        }

        public RewardVideoBean getReward_video() {
            return reward_video;
        }

        public int getType() {
            return type;
        }

        public VipInfoBean getVip_info() {
            return vip_info;
        }

        public CouponBean getVoucher() {
            return voucher;
        }

        public String getVoucher_name() {
            return voucher_name;
        }

        public static class RewardVideoBean {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
