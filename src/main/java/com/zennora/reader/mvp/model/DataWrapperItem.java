package com.zennora.reader.mvp.model;

public class DataWrapperItem {
    public BookInfoBean data;
    public int type;

    public DataWrapperItem() {
    }

    public DataWrapperItem(int arg0, com.zennora.reader.mvp.model.BookInfoBean arg1) {
    }
}
