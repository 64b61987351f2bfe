package com.zennora.reader.mvp.model.RespBean;

public class BookDownloadRespBean extends BaseRespBean<BookDownloadRespBean.DataBean> {
    public static class DataBean {
        private int bookId;

        public int getBookId() {
            return bookId;
        }
    }
}
