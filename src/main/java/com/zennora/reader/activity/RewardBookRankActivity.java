package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.zennora.reader.fragment.RewardAllRankFragment;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

/**
 * The ranks of a book's rewards (the RANK_TYPE extra); its reward button opens the rewarding of
 * the book (book_id).
 */
public class RewardBookRankActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.all_reward_rank);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container,
                    RewardAllRankFragment.newInstance(getIntent().getIntExtra("wkwfreader.intent.extra.RANK_TYPE", 0)))
                    .commit();
        }
    }

    /** Opens the rewarding of the book whose ranks are shown. */
    public void openRewardDialog() {
        IntentUtil.openUrl(this, "wkwfreader://app/go/rewardauthor?book_id=" + getIntent().getIntExtra("book_id", 0));
    }
}
