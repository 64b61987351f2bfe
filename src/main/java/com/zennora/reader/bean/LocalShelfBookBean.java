package com.zennora.reader.bean;

import java.util.List;

public class LocalShelfBookBean {
    private List<NovelRecordInfo> list;

    public LocalShelfBookBean() {
    }

    public LocalShelfBookBean(List<com.zennora.reader.bean.NovelRecordInfo> arg0) {
    }

    public List<com.zennora.reader.bean.NovelRecordInfo> getList() {
        return list;
    }
}
