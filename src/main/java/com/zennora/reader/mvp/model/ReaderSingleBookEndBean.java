package com.zennora.reader.mvp.model;

public class ReaderSingleBookEndBean {
    public String chapterEndColors;
    public int dataBean;
    public int type;
}
