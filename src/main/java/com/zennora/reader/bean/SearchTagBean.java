package com.zennora.reader.bean;

import com.zennora.reader.mvp.model.RespBean.TagBean;
import java.util.List;

public class SearchTagBean extends SearchIndexObject {
    public List<TagBean> list;
    public String title;
}
