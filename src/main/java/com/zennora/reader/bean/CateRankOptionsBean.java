package com.zennora.reader.bean;

import java.util.List;

public class CateRankOptionsBean {
    private String key;
    private String name;
    private List<CateRankOptionsBean> subBeans;

    public CateRankOptionsBean() {
    }

    public CateRankOptionsBean(String arg0, String arg1) {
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
