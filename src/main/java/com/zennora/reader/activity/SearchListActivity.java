package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The search page a link opens, searching at once for the link's keyword.
 */
@Route(path = "/go/search")
public class SearchListActivity extends SearchActivity {
}
