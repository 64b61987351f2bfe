package com.zennora.reader.mvp.model;

public class DataWrapperItem {
    public int type;
    public Object data;

    public DataWrapperItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
