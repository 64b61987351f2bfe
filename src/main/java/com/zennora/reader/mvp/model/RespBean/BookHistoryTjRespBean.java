package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookHistoryTjBean;
import java.util.List;

public class BookHistoryTjRespBean extends BaseRespBean<BookHistoryTjRespBean.DataBean> {
    public static class DataBean {
        private List<BookHistoryTjBean> tjbookhistory;

        public List<BookHistoryTjBean> getTjbookhistory() {
            return tjbookhistory;
        }
    }
}
