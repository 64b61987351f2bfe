package com.zennora.reader.activity;

import android.net.Uri;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.categrory.CategoryActivityV2;
import com.zennora.reader.categrory.CategoryFragment2;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.k.SwitchFragmentBus;
import com.zennora.reader.tianman.R;

/**
 * The book ranks by category, opened at the channel, rank and period of its link.
 */
@Route(path = "/go/rankv2")
public class BookRankV2Activity extends CategoryActivityV2 {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_fragment_container);
        // The category page's own bar carries the back button, which finishes a CategoryActivityV2.
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        // The category page takes the channel, rank and period from a "category" switch request.
        Uri uri = new Uri.Builder().scheme("wkwfreader").authority("app").path("/go/rankv2")
                .appendQueryParameter("channel", String.valueOf(getIntent().getIntExtra("channel", -1)))
                .appendQueryParameter("rank_tabkey", getIntent().getStringExtra("rank_tabkey") == null ? ""
                        : getIntent().getStringExtra("rank_tabkey"))
                .appendQueryParameter("period", String.valueOf(getIntent().getIntExtra("period", -1)))
                .build();
        SwitchFragmentBus.get().setValue(new SwitchFragmentEvent("category", uri.toString()));
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, CategoryFragment2.newInstance("BookRankV2Activity"))
                    .commit();
        }
    }
}
