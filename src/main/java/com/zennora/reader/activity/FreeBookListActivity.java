package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.NewBookStoreListFragment;
import com.zennora.reader.tianman.R;

/**
 * The free books of a tab of the book store.
 */
@Route(path = "/go/freelist")
public class FreeBookListActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getIntent().getStringExtra("title"));
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, NewBookStoreListFragment.newInstance(getIntent().getStringExtra("tab_key"), null, 0, null))
                    .commit();
        }
    }
}
