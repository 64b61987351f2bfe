package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

public class BookLockRecRespBean extends BaseRespBean<BookLockRecRespBean.DataBean> {
    public static class DataBean {
        private BookInfoBean book;
        private int max_times;

        public BookInfoBean getBook() {
            return book;
        }

        public int getMax_times() {
            return max_times;
        }
    }
}
