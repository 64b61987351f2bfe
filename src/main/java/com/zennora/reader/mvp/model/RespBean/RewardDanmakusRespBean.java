package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.DanmakuBean;
import com.zennora.reader.mvp.model.RewardUserInfo;
import java.util.List;

public class RewardDanmakusRespBean extends BaseRespBean<RewardDanmakusRespBean.DataBean> {
    public static class DataBean {
        private int book_month_rank;
        private int book_rank;
        private int book_rank_open;
        private int gift_count;
        private int like_count;
        private List<RewardUserInfo> rank_users;
        private List<DanmakuBean> reward_danmakus;
        private String reward_num_tip_v2;
        private String reward_num_v2;
        private int reward_numbers;
        private int reward_points;
        private String reward_rank_tip_v2;
        private String reward_rank_v2;
        private String reward_slogan;
        private String reward_slogan_v2;

        public int getBook_month_rank() {
            return book_month_rank;
        }

        public int getBook_rank() {
            return book_rank;
        }

        public int getBook_rank_open() {
            return book_rank_open;
        }

        public int getGift_count() {
            return gift_count;
        }

        public int getLike_count() {
            return like_count;
        }

        public List<RewardUserInfo> getRank_users() {
            return rank_users;
        }

        public List<DanmakuBean> getReward_danmakus() {
            return reward_danmakus;
        }

        public String getReward_num_tip_v2() {
            return reward_num_tip_v2;
        }

        public String getReward_num_v2() {
            return reward_num_v2;
        }

        public int getReward_numbers() {
            return reward_numbers;
        }

        public int getReward_points() {
            return reward_points;
        }

        public String getReward_rank_tip_v2() {
            return reward_rank_tip_v2;
        }

        public String getReward_rank_v2() {
            return reward_rank_v2;
        }

        public String getReward_slogan() {
            return reward_slogan;
        }

        public String getReward_slogan_v2() {
            return reward_slogan_v2;
        }
    }
}
