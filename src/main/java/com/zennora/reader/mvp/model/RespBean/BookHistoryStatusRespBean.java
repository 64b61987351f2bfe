package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookHistoryStatusBean;
import java.util.List;

public class BookHistoryStatusRespBean extends BaseRespBean<BookHistoryStatusRespBean.DataBean> {
    public static class DataBean {
        private List<BookHistoryStatusBean> items;

        public List<BookHistoryStatusBean> getItems() {
            return items;
        }
    }
}
