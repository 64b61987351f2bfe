package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;
import java.util.List;

public class BookShelfInsertRecommendBookRespBean extends BaseRespBean<BookShelfInsertRecommendBookRespBean.DataBean> {
    public static class DataBean {
        private int book_id;
        private int cate1_id;
        private String cate1_name;
        private int cate2_id;
        private List<BookInfoBean> items;
        private int type;

        public int getBook_id() {
            return book_id;
        }

        public int getCate1_id() {
            return cate1_id;
        }

        public String getCate1_name() {
            return cate1_name;
        }

        public int getCate2_id() {
            return cate2_id;
        }

        public List<BookInfoBean> getItems() {
            return items;
        }

        public int getType() {
            return type;
        }
    }
}
