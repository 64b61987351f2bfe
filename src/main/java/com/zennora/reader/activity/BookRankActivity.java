package com.zennora.reader.activity;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.event.ChannelRankSelectEvent;
import com.zennora.reader.fragment.RankChannelFragment;
import com.zennora.reader.livedata.RankChannelLiveData;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;
import com.zennora.reader.mvp.presenter.ContentLoadTracker;
import com.zennora.reader.tianman.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The ranks of the link's channel (the first channel when it names none), opened at the link's
 * rank.
 */
@Route(path = "/go/rank")
public class BookRankActivity extends BaseActivity {

    private int rankChannelId;
    private RankChannelRespBean.RankBean shownRank;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_rank);
        RankChannelLiveData.getInstance().observe(this, new Observer<RankChannelRespBean>() {
            @Override
            public void onChanged(@Nullable RankChannelRespBean resp) {
                if (resp == null) {
                    return;
                }
                int channelId = getIntent().getIntExtra("channel", -1);
                RankChannelRespBean.DataBean channel = null;
                if (resp.getData() != null) {
                    for (RankChannelRespBean.DataBean dataBean : resp.getData()) {
                        if (channel == null || dataBean.getChannel_id() == channelId) {
                            channel = dataBean;
                        }
                        if (dataBean.getChannel_id() == channelId) {
                            break;
                        }
                    }
                }
                rankChannelId = channel == null ? 0 : channel.getChannel_id();
                if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) {
                    return;
                }
                // Without channels the fragment shows its retry state.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_container, RankChannelFragment.newInstance(channel, getIntent().getStringExtra("rank_tabkey"), null))
                        .commit();
            }
        });
        ContentLoadTracker.getInstance().start(0);
    }

    /** The rank the page shows, as RankChannelFragment posts it: its periods fill the menu. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankSelected(RankChannelRespBean.RankBean rank) {
        shownRank = rank;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shownRank != null && shownRank.getPeriod() != null) {
            for (RankChannelRespBean.RankBean.PeriodBean period : shownRank.getPeriod()) {
                menu.add(Menu.NONE, period.getId(), Menu.NONE, period.getName());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** A period picked in the menu reloads the shown rank for it (ChannelRankSelectEvent). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (shownRank != null && shownRank.getPeriod() != null) {
            for (RankChannelRespBean.RankBean.PeriodBean period : shownRank.getPeriod()) {
                if (period.getId() == item.getItemId()) {
                    EventBus.getDefault().post(new ChannelRankSelectEvent(rankChannelId, period.getId()));
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
