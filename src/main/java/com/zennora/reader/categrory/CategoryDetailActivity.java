package com.zennora.reader.categrory;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.activity.CategorySearchActivity;

/**
 * The books of a category, opened by a category link: the category book list.
 */
@Route(path = "/go/categorydetail")
public class CategoryDetailActivity extends CategorySearchActivity {

    @Autowired(name = "page_title")
    String pageTitle;

    /** The link names this page's title "page_title", the category list's "title". */
    @Override
    protected void setToolbarTitle(String title) {
        super.setToolbarTitle(pageTitle != null ? pageTitle : title);
    }
}
