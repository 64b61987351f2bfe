package com.zennora.reader.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.DayHotRankChannelFragment;
import com.zennora.reader.tianman.R;

/**
 * The books hot today in a channel (the link's type).
 */
@Route(path = "/go/dayhotrank")
public class HotDayBookRankActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_day_hot_rank);
        Bundle args = new Bundle();
        args.putInt("channel_id", getIntent().getIntExtra("type", 0));
        args.putString("channel_name", "");
        DayHotRankChannelFragment fragment = new DayHotRankChannelFragment();
        fragment.setArguments(args);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fragment)
                    .commit();
        }
    }
}
