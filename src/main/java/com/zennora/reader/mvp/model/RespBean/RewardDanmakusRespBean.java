package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.DanmakuBean;
import java.util.List;

public class RewardDanmakusRespBean extends BaseRespBean<RewardDanmakusRespBean.DataBean> {
    public static class DataBean extends GiftRewardRespBean.DataBean {
        private int book_rank_open;
        private List<DanmakuBean> reward_danmakus;
        private String reward_slogan;

        public int getBook_rank_open() {
            return book_rank_open;
        }

        public List<DanmakuBean> getReward_danmakus() {
            return reward_danmakus;
        }

        public String getReward_slogan() {
            return reward_slogan;
        }
    }
}
