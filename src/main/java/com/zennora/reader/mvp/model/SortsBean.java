package com.zennora.reader.mvp.model;

public class SortsBean {
    private String field;
    private String name;

    public String getField() {
        return field;
    }

    public String getName() {
        return name;
    }
}
