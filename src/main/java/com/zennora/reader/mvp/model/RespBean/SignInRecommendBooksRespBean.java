package com.zennora.reader.mvp.model.RespBean;

public class SignInRecommendBooksRespBean extends BaseRespBean<Object> {
    private boolean refresh;

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
