package com.zennora.reader.categrory;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.activity.CategorySearchActivity;

/**
 * The books of a category, opened by a category link: the category book list.
 */
@Route(path = "/go/categorydetail")
public class CategoryDetailActivity extends CategorySearchActivity {
}
