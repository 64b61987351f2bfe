package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class RankUsersRespBean extends BaseRespBean<RankUsersRespBean.DataBean> {
    public static class DataBean {
        public List<RewardRankRespBean.DataBean.RankBean> items;
    }
}
