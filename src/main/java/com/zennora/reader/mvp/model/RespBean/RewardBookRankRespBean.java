package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class RewardBookRankRespBean extends BaseRespBean<RewardBookRankRespBean.DataBean> {
    public static class DataBean {
        public List<SimpleBookRank> book_ranks;
        public List<BookRankBean> items;

        public static class BookRankBean {
            public int book_id;
            public int data_type;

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
