package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;
import java.util.List;

public class RecommendEndListRespBean extends BaseRespBean<RecommendEndListRespBean.DataBean> {
    public static class DataBean {
        private List<BookInfoBean> items;

        public List<BookInfoBean> getItems() {
            return items;
        }
    }
}
