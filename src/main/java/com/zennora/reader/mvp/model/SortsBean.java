package com.zennora.reader.mvp.model;

public class SortsBean {
    private String field;
    private String name;

    public String getName() {
        return name;
    }

    public String getField() {
        return field;
    }
}
