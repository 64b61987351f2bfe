package com.zennora.reader.bean;

import java.io.Serializable;
import java.util.List;

public class LocalShelfBookBean implements Serializable {
    private List<NovelRecordInfo> list;

    public LocalShelfBookBean(List<NovelRecordInfo> list) {
        this.list = list;
    }

    public List<NovelRecordInfo> getList() {
        return list;
    }
}
