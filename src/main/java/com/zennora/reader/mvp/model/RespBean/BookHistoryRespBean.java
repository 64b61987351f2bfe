package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookHistoryBean;
import java.util.List;

public class BookHistoryRespBean extends BaseRespBean<BookHistoryRespBean.DataBean> {
    public static class DataBean {
        private List<BookHistoryBean> bookhistory;

        public List<BookHistoryBean> getBookhistory() {
            return bookhistory;
        }
    }
}
