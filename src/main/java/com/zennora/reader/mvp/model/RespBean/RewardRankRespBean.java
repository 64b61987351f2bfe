package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class RewardRankRespBean extends BaseRespBean<RewardRankRespBean.DataBean> {
    public static class DataBean {
        public List<RankBean> items;
        public RankBean user;
        public List<SimpleUserRank> user_ranks;

        public static class RankBean {
            public String avatar;
            public int contribution;
            public int data_type;
            public int diff_contribution;
            public int is_vip;
            public String nick_name;
            public int rank;
            public int user_level;

            public RankBean() {
            }

            public RankBean(int dataType) {
                this.data_type = dataType;
            }
        }

        public static class SimpleUserRank {
        }
    }
}
