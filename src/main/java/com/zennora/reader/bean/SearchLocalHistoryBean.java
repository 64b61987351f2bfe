package com.zennora.reader.bean;

import com.zennora.reader.database.model.SearchHistoryModel;
import java.util.List;

public class SearchLocalHistoryBean extends SearchIndexObject {
    private List<SearchHistoryModel> list;

    public SearchLocalHistoryBean(List<SearchHistoryModel> list) {
        this.list = list;
    }

    public List<SearchHistoryModel> getList() {
        return list;
    }

    public void setList(List<SearchHistoryModel> list) {
        this.list = list;
    }
}
