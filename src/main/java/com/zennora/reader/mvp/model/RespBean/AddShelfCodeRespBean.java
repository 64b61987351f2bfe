package com.zennora.reader.mvp.model.RespBean;

public class AddShelfCodeRespBean extends BaseRespBean<AddOrDeleteBookRespBean> {
    private int bookId;

    public int getBookId() {
        return bookId;
    }
}
