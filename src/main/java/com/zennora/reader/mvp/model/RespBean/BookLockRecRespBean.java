package com.zennora.reader.mvp.model.RespBean;

public class BookLockRecRespBean extends BaseRespBean<BookLockRecRespBean.DataBean> {
    public static class DataBean {
        private String book;
        private int max_times;

        public String getBook() {
            return book;
        }

        public int getMax_times() {
            return max_times;
        }
    }
}
