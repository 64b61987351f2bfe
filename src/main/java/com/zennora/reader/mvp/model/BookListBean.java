package com.zennora.reader.mvp.model;

public class BookListBean {
    public String desc;
    public String id;
    public int mark;
    public String sub_desc;
}
