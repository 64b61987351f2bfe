package com.zennora.reader.mvp.model.RespBean;

import java.util.Collection;

public class SearchBoxRespBean extends BaseRespBean<SearchBoxRespBean.DataBean> {
    public static class DataBean {
        public Collection<?> words;
    }

    public static class Words {
        public int id;
        public String name;
    }
}
