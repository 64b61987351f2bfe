package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;
import java.util.ArrayList;

public class LotteryRespBean extends BaseRespBean<LotteryRespBean.DataBean> {
    public static class DataBean {
        private ArrayList<LotteryPrizeModel> list;
        private int prize_id;
        private int prize_num;
        private int type;
        private CouponBean voucher;
        private String voucher_name;

        public ArrayList<LotteryPrizeModel> getList() {
            return list;
        }

        public int getPrize_id() {
            return prize_id;
        }

        public int getPrize_num() {
            return prize_num;
        }

        public int getType() {
            return type;
        }

        public CouponBean getVoucher() {
            return voucher;
        }

        public String getVoucher_name() {
            return voucher_name;
        }
    }
}
