package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.NewBookStoreListFragment;
import com.zennora.reader.tianman.R;

/**
 * The square of book lists: the book store's list of book lists.
 */
@Route(path = "/go/booklistsquare")
public class BookListSquareActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getIntent().getStringExtra("page_title") != null ? getIntent().getStringExtra("page_title") : getString(R.string.title_book_list_square));
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, NewBookStoreListFragment.newInstance("booklistsquare", null, 0, null))
                    .commit();
        }
    }
}
