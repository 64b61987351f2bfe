package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;

import java.util.List;

public class SignInRecommendBooksRespBean extends BaseRespBean<SignInRecommendBooksRespBean.DataBean> {
    private boolean refresh;

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public static class DataBean {
        private List<BookInfoBean> items;

        public List<BookInfoBean> getItems() {
            return items;
        }
    }
}
