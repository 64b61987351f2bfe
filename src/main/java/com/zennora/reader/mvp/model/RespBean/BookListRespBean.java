package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;
import java.util.List;

public class BookListRespBean extends BaseRespBean<BookListRespBean.DataBean> {
    public static class DataBean {
        private List<BookInfoBean> items;
        private String query;

        public List<BookInfoBean> getItems() {
            return items;
        }

        public String getQuery() {
            return query;
        }
    }
}
