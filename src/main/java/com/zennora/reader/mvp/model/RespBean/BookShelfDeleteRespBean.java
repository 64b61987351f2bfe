package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class BookShelfDeleteRespBean extends BaseRespBean<Object> {
    private List<Integer> deleteIdList;

    public List<Integer> getDeleteIdList() {
        return deleteIdList;
    }

    public void setDeleteIdList(List<Integer> deleteIdList) {
        this.deleteIdList = deleteIdList;
    }
}
