package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.categrory.CategoryFragment;
import com.zennora.reader.tianman.R;

/**
 * The category index of a channel.
 */
@Route(path = "/go/categoryindex")
public class CategoryActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_category);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, CategoryFragment.newInstance("CategoryActivity"))
                    .commit();
        }
    }
}
