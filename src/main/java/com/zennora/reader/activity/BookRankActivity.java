package com.zennora.reader.activity;

import android.net.Uri;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.categrory.CategoryFragment2;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.k.SwitchFragmentBus;
import com.zennora.reader.tianman.R;

/**
 * The book ranks, opened at the channel and rank of its link.
 */
@Route(path = "/go/rank")
public class BookRankActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_rank);
        // The category page takes the channel and rank from a "category" switch request.
        Uri uri = new Uri.Builder().scheme("wkwfreader").authority("app").path("/go/rank")
                .appendQueryParameter("channel", String.valueOf(getIntent().getIntExtra("channel", -1)))
                .appendQueryParameter("rank_tabkey", getIntent().getStringExtra("rank_tabkey") == null ? ""
                        : getIntent().getStringExtra("rank_tabkey"))
                .build();
        SwitchFragmentBus.get().setValue(new SwitchFragmentEvent("category", uri.toString()));
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, CategoryFragment2.newInstance("BookRankActivity"))
                    .commit();
        }
    }
}
