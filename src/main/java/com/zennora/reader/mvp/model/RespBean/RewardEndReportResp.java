package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class RewardEndReportResp extends BaseRespBean<RewardEndReportResp.DataBean> {
    public static class DataBean {
        public int coupon;
        public EarnOnlineInfoBean earn_online_info;
        private int grow_value;
        private String success_text;
        public List<Integer> unlock_chapter_ids;
        private int unlock_num;

        public int getGrow_value() {
            return grow_value;
        }

        public String getSuccess_text() {
            return success_text;
        }

        public int getUnlock_num() {
            return unlock_num;
        }

        public static class EarnOnlineInfoBean {
            public int get_online_coin;
        }
    }
}
