package com.zennora.reader.mvp.model.RespBean;

public class ChapterListDownloadRespBean extends BaseRespBean<ChapterListDownloadRespBean.DataBean> {
    public static class DataBean {
        private int bookId;

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }
    }
}
