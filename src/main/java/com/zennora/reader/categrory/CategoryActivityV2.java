/*
 * Hosts the category screen reached through the "/go/categoryv2" route and fills its container
 * with one of two category fragments. A config switch read in initViews decides which one:
 * CategoryFragment2 with the activity toolbar hidden, or CategoryFragment under the activity's own
 * toolbar, title and search button. Both fragments get "CategoryActivityV2" as their origin page
 * and as their fragment tag.
 */
package com.zennora.reader.categrory;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;

@Route(path = "/go/categoryv2")
public class CategoryActivityV2 extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_category_v2);
        toolbar = findViewById(R.id.toolbar);
        FrameLayout flContainer = findViewById(R.id.fl_container);
        // With the switch on, the fragment is expected to draw its own header, so the activity
        // toolbar is hidden and the search listener is never attached.
        if (ReaderConfigUtil.isCategoryTabOptimizeEnabled()) {
            toolbar.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, CategoryFragment2.newInstance
                    ("CategoryActivityV2"), "CategoryActivityV2")
                    .commitAllowingStateLoss();
        } else {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            setToolbarTitle("分类");
            View ivSearch = toolbar.findViewById(R.id.iv_search);
            ivSearch.setOnClickListener(this);
            // CategoryFragment hides its own toolbar unless its origin is "MainActivity", so the
            // activity toolbar is the only search entry on this path.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, CategoryFragment.newInstance
                    ("CategoryActivityV2"), "CategoryActivityV2")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar search icon is registered with this listener.
        switch (v.getId()) {
            case R.id.iv_search:
                IntentUtil.openSearch(this);
                break;
        }
    }
}
