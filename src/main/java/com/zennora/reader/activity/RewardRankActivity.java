package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.zennora.reader.fragment.RewardRankTabFragment;
import com.zennora.reader.tianman.R;

/**
 * The ranks of the readers who rewarded authors.
 */
public class RewardRankActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_reward_rank);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, RewardRankTabFragment.newInstance())
                    .commit();
        }
    }
}
