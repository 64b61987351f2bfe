package com.zennora.reader.mvp.model;

import java.io.Serializable;
import java.util.List;

public class ChannelBean implements Serializable {
    private List<CategoryLabelBean> category_list;
    private List<CategoryBean> cates;
    private int id;
    private List<LabelBean> labels;
    private String name;

    public List<CategoryLabelBean> getCategory_list() {
        return category_list;
    }

    public List<CategoryBean> getCates() {
        return cates;
    }

    public int getId() {
        return id;
    }

    public List<LabelBean> getLabels() {
        return labels;
    }

    public String getName() {
        return name;
    }

    public static class LabelBean implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
