package com.zennora.reader.mvp.model;

import java.util.Collection;

public class CategoryLabelBean {
    private Collection<? extends CategoryBean> list;
    private String title;

    public String getTitle() {
        return title;
    }

    public Collection<? extends com.zennora.reader.mvp.model.CategoryBean> getList() {
        return list;
    }
}
