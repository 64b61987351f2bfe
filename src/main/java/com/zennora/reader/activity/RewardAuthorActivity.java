package com.zennora.reader.activity;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.RewardAuthorFragment;
import com.zennora.reader.fragment.RewardAuthorFragment2;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ReaderConfigUtil;

/**
 * Rewarding a book's author with gifts. The book comes as the REWARD_INFO extra or, from a link,
 * as book_id, author_name, cover and mark; with gift packages on, the page with the package tab is
 * shown. show_rank opens the gift panel at once.
 */
@Route(path = "/go/rewardauthor")
public class RewardAuthorActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.reward_points);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) {
            return;
        }
        RewardAuthorBean reward = getIntent().getParcelableExtra("wkwfreader.intent.extra.REWARD_INFO");
        if (reward == null) {
            reward = new RewardAuthorBean();
            reward.setBookId(getIntent().getIntExtra("book_id", 0));
            reward.setBookMark(getIntent().getIntExtra("mark", 0));
            reward.setBookCover(getIntent().getStringExtra("cover"));
            reward.setName(getIntent().getStringExtra("author_name"));
        }
        boolean autoOpen = getIntent().getBooleanExtra("show_rank", false);
        Fragment fragment = ReaderConfigUtil.isRewardAuthorPackageEnabled()
                ? RewardAuthorFragment.newInstance(reward, autoOpen)
                : RewardAuthorFragment2.newInstance(reward, autoOpen);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }

    @Override
    protected int getBookId() {
        RewardAuthorBean reward = getIntent().getParcelableExtra("wkwfreader.intent.extra.REWARD_INFO");
        return reward != null ? reward.getBookId() : getIntent().getIntExtra("book_id", -1);
    }
}
