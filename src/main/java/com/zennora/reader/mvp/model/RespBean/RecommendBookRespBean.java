package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;
import java.util.List;

public class RecommendBookRespBean extends BaseRespBean<RecommendBookRespBean.DataBean> {
    public static class DataBean {
        private List<BookInfoBean> items;
        private int type;

        public List<BookInfoBean> getItems() {
            return items;
        }

        public int getType() {
            return type;
        }
    }
}
