package com.zennora.reader.bean;

public class BookEndConf {
    public int book_end;
    public int book_in;
}
