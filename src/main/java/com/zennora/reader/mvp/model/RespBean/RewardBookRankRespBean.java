package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class RewardBookRankRespBean extends BaseRespBean<RewardBookRankRespBean.DataBean> {
    public static class DataBean {
        public List<SimpleBookRank> book_ranks;
        public List<BookRankBean> items;

        public static class BookRankBean {
            public int book_id;
            public int contribution;
            public String cover;
            public int data_type;
            public String name;

            public BookRankBean() {
            }

            public BookRankBean(int dataType) {
                this.data_type = dataType;
            }
        }

        public static class SimpleBookRank {
        }
    }
}
