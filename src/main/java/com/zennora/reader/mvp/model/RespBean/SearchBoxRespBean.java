package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class SearchBoxRespBean extends BaseRespBean<SearchBoxRespBean.DataBean> {
    public static class DataBean {
        public List<Words> words;
    }

    public static class Words {
        public int id;
        public String name;
    }
}
