package com.zennora.reader.activity;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zennora.reader.fragment.BookGiftRankFragment;
import com.zennora.reader.fragment.RewardRankFragment2;
import com.zennora.reader.fragment.RewardRankTabFragment;
import com.zennora.reader.tianman.R;

/**
 * The ranks of the readers who rewarded authors; with a book (BOOK_ID), two tabs: the readers
 * who rewarded that book, and the books ranked by their gifts. RANK_TYPE 1 opens on the books.
 */
public class RewardRankActivity extends BaseActivity implements View.OnClickListener {

    private View fansTab;
    private View booksTab;

    @Override
    protected void initContent() {
        if (!getIntent().hasExtra("wkwfreader.intent.extra.BOOK_ID")) {
            setContentView(R.layout.activity_fragment_container);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            setToolbarTitle(R.string.title_reward_rank);
            if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, RewardRankTabFragment.newInstance()).commit();
            }
            return;
        }
        setContentView(R.layout.activity_reward_rank);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_reward_rank);
        fansTab = findViewById(R.id.tv_tab_fans);
        booksTab = findViewById(R.id.tv_tab_books);
        fansTab.setOnClickListener(this);
        booksTab.setOnClickListener(this);
        showTab(getIntent().getIntExtra("wkwfreader.intent.extra.RANK_TYPE", 0) == 1 ? booksTab : fansTab);
    }

    @Override
    public void onClick(View v) {
        if (!v.isSelected()) {
            showTab(v);
        }
    }

    private void showTab(View tab) {
        fansTab.setSelected(tab == fansTab);
        booksTab.setSelected(tab == booksTab);
        Fragment fragment = tab == booksTab ? BookGiftRankFragment.newInstance()
                : RewardRankFragment2.newInstance(getIntent().getIntExtra("wkwfreader.intent.extra.BOOK_ID", -1), 0);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }
}
