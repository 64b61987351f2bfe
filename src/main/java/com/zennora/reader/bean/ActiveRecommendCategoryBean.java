package com.zennora.reader.bean;

import com.zennora.reader.mvp.model.ReqBean.ActiveAppRecommendCategoryBean;
import java.util.List;

public class ActiveRecommendCategoryBean {
    private List<ActiveAppRecommendCategoryBean.DataBean> no_favorite_tags;
    private String no_favorite_tips;

    public List<ActiveAppRecommendCategoryBean.DataBean> getNo_favorite_tags() {
        return no_favorite_tags;
    }

    public String getNo_favorite_tips() {
        return no_favorite_tips;
    }
}
