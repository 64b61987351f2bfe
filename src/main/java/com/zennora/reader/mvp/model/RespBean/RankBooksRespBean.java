package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class RankBooksRespBean extends BaseRespBean<RankBooksRespBean.DataBean> {
    public static class DataBean {
        public List<RewardBookRankRespBean.DataBean.BookRankBean> items;
    }
}
