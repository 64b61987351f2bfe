package com.zennora.reader.mvp.model.RespBean;

public class BookMarkRespBean extends BaseRespBean<BookMarkRespBean.DataBean> {
    private int bookId;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public static class DataBean {
    }
}
