package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.NewBookStoreListFragment;
import com.zennora.reader.tianman.R;

/**
 * A book store page of its own: the section list of the link's tab.
 */
@Route(path = "/go/bookindex")
public class BookIndexPageActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getIntent().getStringExtra("page_title"));
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, NewBookStoreListFragment.newInstance(getIntent().getStringExtra("tab_key"), getIntent().getStringExtra("taichi_ab_key"), 0, null))
                    .commit();
        }
    }
}
