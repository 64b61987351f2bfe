package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.CateRankOptionsBean;
import com.zennora.reader.mvp.model.CategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A main category's second-level categories; the category screen offers them as options.
 */
public class BookCateListRespBean extends BaseRespBean<BookCateListRespBean.DataBean> {

    public static class DataBean {
        private List<CategoryBean> items;
    }

    /** The categories as options: each keyed by its id, named by its name. */
    public List<CateRankOptionsBean> getOptionsData() {
        List<CateRankOptionsBean> options = new ArrayList<>();
        if (getData() != null && getData().items != null) {
            for (CategoryBean category : getData().items) {
                options.add(new CateRankOptionsBean(String.valueOf(category.getId()), category.getName()));
            }
        }
        return options;
    }
}
