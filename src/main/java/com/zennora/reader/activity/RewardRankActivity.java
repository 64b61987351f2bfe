package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.zennora.reader.fragment.RewardRankFragment2;
import com.zennora.reader.fragment.RewardRankTabFragment;
import com.zennora.reader.tianman.R;

/**
 * The ranks of the readers who rewarded authors; with a book (BOOK_ID), the ranks of that book's
 * rewards at the RANK_TYPE tab.
 */
public class RewardRankActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_reward_rank);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, getIntent().hasExtra("wkwfreader.intent.extra.BOOK_ID")
                            ? RewardRankFragment2.newInstance(getIntent().getIntExtra("wkwfreader.intent.extra.BOOK_ID", -1),
                                    getIntent().getIntExtra("wkwfreader.intent.extra.RANK_TYPE", 0))
                            : RewardRankTabFragment.newInstance())
                    .commit();
        }
    }
}
