package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;
import java.util.List;

public class BookListDetailRespBean extends BaseRespBean<BookListDetailRespBean.DataBean> {
    public static class DataBean {
        private List<BookInfoBean> books;
        private int is_collect;

        public List<BookInfoBean> getBooks() {
            return books;
        }

        public int getIs_collect() {
            return is_collect;
        }
    }
}
