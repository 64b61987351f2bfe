package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.event.RewardPeopleNumbersEvent;
import com.zennora.reader.fragment.RewardAuthorFragment;
import com.zennora.reader.fragment.RewardAuthorFragment2;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rewarding a book's author with gifts. The book comes as the REWARD_INFO extra or, from a link,
 * as book_id, author_name, cover and mark; with gift packages on, the page with the package tab is
 * shown. show_rank opens the ranks of the book's rewards at once.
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

    /** The rank page is opened by this activity for its fragment: its answer goes to the fragment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (requestCode == IntentUtil.REQUEST_REWARD_RANK && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page's counts head the screen: how often the book was rewarded. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardPeopleNumbers(RewardPeopleNumbersEvent event) {
        if (event.getBookId() == getBookId() && getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(event.getRewardNumbers() > 0
                    ? getString(R.string.reward_numbers_format, event.getRewardNumbers()) : null);
        }
    }

    @Override
    protected int getBookId() {
        RewardAuthorBean reward = getIntent().getParcelableExtra("wkwfreader.intent.extra.REWARD_INFO");
        return reward != null ? reward.getBookId() : getIntent().getIntExtra("book_id", -1);
    }
}
