package com.zennora.reader.mvp.model;

import java.util.Collection;
import java.util.List;

public class ChannelBean {
    private List<CategoryLabelBean> category_list;
    private List<CategoryBean> cates;
    private int id;
    private Collection<? extends LabelBean> labels;
    private String name;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public List<com.zennora.reader.mvp.model.CategoryBean> getCates() {
        return cates;
    }

    public Collection<? extends LabelBean> getLabels() {
        return labels;
    }

    public List<com.zennora.reader.mvp.model.CategoryLabelBean> getCategory_list() {
        return category_list;
    }

    public static class LabelBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
