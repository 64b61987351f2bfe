package com.zennora.reader.mvp.model;

import java.io.Serializable;
import java.util.List;

public class CategoryLabelBean implements Serializable {
    private List<CategoryBean> list;
    private String title;

    public List<CategoryBean> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }
}
