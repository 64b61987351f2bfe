package com.zennora.reader.bean;

import com.zennora.reader.mvp.model.ReqBean.ActiveAppRecommendCategoryBean;
import java.util.List;

public class ActiveSelectCategoryBean {
    private List<ActiveAppRecommendCategoryBean.DataBean> favorite_tags;
    private String tag_tips;

    public List<ActiveAppRecommendCategoryBean.DataBean> getFavorite_tags() {
        return favorite_tags;
    }

    public String getTag_tips() {
        return tag_tips;
    }
}
