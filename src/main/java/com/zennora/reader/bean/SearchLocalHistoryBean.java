package com.zennora.reader.bean;

import com.zennora.reader.database.model.SearchHistoryModel;
import java.util.List;

public class SearchLocalHistoryBean extends SearchIndexObject {
    private List<SearchHistoryModel> list;
    private com.zennora.reader.bean.SearchIndexObject.TYPE.SEARCHHISTORYTOMATOBean objectType;

    public SearchLocalHistoryBean() {
    }

    public SearchLocalHistoryBean(List<SearchHistoryModel> arg0) {
    }

    public List<SearchHistoryModel> getList() {
        return list;
    }

    public void setObjectType(com.zennora.reader.bean.SearchIndexObject.TYPE.SEARCHHISTORYTOMATOBean objectType) {
        this.objectType = objectType;
    }

    public void setList(List<SearchHistoryModel> list) {
        this.list = list;
    }
}
