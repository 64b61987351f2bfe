package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class BookShelfRespBean extends BaseRespBean<List<BookShelfRespBean.DataBean>> {
    public static class DataBean {
        private int book_id;
        private boolean open;

        public int getBook_id() {
            return book_id;
        }

        public boolean isOpen() {
            return open;
        }
    }
}
