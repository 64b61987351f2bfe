package com.zennora.reader.bean;

import java.util.List;

public class CateRankOptionsBean {
    private String key;
    private String name;
    private List<CateRankOptionsBean> subBeans;

    public CateRankOptionsBean() {
    }

    public CateRankOptionsBean(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setSubBeans(List<CateRankOptionsBean> subBeans) {
        this.subBeans = subBeans;
    }
}
