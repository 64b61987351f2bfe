/*
 * Shows a reading-time reward page: a list holding a time-reward card, a video-reward card, an
 * optional section title and a paged list of recommended books. Every load goes through
 * AccountManager with a tag, and each result comes back as an EventBus event handled on the main
 * thread. Responses tagged TAG build or extend the whole list and move pageOffset forward by the
 * number of books received. Responses tagged REFRESH_TAG only swap the two reward cards inside the
 * existing adapter. Claiming a reward, with or without a rewarded video first, reports back
 * through further events, which show toasts and may start a card-only refresh.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.RewardItemAdapter;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.ConfIncSuccessEvent;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.DataWrapperItem;
import com.zennora.reader.mvp.model.RespBean.GainReadTimeRewardRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadTimeRewardDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/readtimereward")
public class ReadTimeRewardActivity extends BaseActivity implements OnRefreshLoadMoreListener, StateView.StateListener, ExposureScrollListener.ScrollCallback {

    /**
     * Tag for full page loads and reward claims; the event handlers use it to tell these responses
     * apart from card-only refreshes and to drop claim responses meant for other screens.
     */
    private static final String TAG = ReadTimeRewardActivity.class.getSimpleName();
    private Toolbar toolbar;
    private StateView stateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView returnTopView;
    private RewardItemAdapter rewardAdapter;

    /**
     * Set in initData; the scroll listener uses twice this value as its threshold for the
     * return-to-top button, and it stays 0 until initData runs.
     */
    private int screenHeight;
    /**
     * Number of recommended books loaded so far, sent as the offset of the next page. While it is
     * 0, a response replaces the list; once it is above 0, a response appends to the list.
     */
    private int pageOffset;

    private LoadingDialog loadingDialog;

    private RewardItemAdapter.RewardItemListener rewardItemListener;

    // Tag for requests that only refresh the time and video reward cards
    private static final String REFRESH_TAG = ReadTimeRewardActivity.class.getSimpleName() + "REFRESH_TIME_ONLY";

    /**
     * Set when a book detail page is opened, so that coming back to this page refreshes the reward
     * cards once.
     */
    private boolean needRefreshOnResume;

    @Override
    protected String getPageCode() {
        return "wkr167";
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.transparent;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    protected void onInitContent() {
        // initView must run first because initData uses the toolbar, refresh layout and state view
        // that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_read_time_reward);

        toolbar = findViewById(R.id.toolbar);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        refreshLayout = findViewById(R.id.srl_time_reward);
        recyclerView = findViewById(R.id.recycler_time_reward);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        returnTopView = findViewById(R.id.iv_return_top);
        returnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the fast-click window are ignored, so a burst of taps
                // scrolls only once.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                recyclerView.scrollToPosition(0);
            }
        });

        // Reports rows as they come into view through onItemExposed below.
        recyclerView.addOnScrollListener(new ExposureScrollListener(this));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int offset = recyclerView.computeVerticalScrollOffset();
                // The button appears only past two screens of scroll while moving up by more than
                // 10 px, and hides on a downward move over 10 px or back within two screens.
                // Example: screenHeight 2000, offset 4500, dy -20 shows it; a later dy of 15 hides
                // it.
                if (returnTopView.getVisibility() != View.VISIBLE && offset > 2 * screenHeight && dy < -10) {
                    returnTopView.setVisibility(View.VISIBLE);
                } else if (returnTopView.getVisibility() == View.VISIBLE && (dy > 10 || offset < 2 * screenHeight)) {
                    returnTopView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh restarts at offset 0, so the response handler replaces the list instead
        // of appending to it.
        pageOffset = 0;
        AccountManager.getInstance().loadReadTimeRewardDetail(TAG, pageOffset, 10);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Uses the offset that the previous response advanced, so this fetches the next page of
        // books.
        AccountManager.getInstance().loadReadTimeRewardDetail(TAG, pageOffset, 10);
    }

    private void initData() {
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.read_time_award);

        refreshLayout.setOnRefreshLoadMoreListener(this);

        screenHeight = DensityUtil.getScreenHeight(this);

        rewardItemListener = new RewardItemAdapter.RewardItemListener() {

            @Override
            public void onTimeRewardClick(ReadTimeRewardDetailRespBean.DataBean.TimeRewardData timeRewardData) {
                if (timeRewardData == null) {
                    return;
                }

                // Gain type 0 means a rewarded video must be watched before the claim; any other
                // value claims at once.
                if (timeRewardData.getGain_type() == 0) {
                    VideoPageConfig config = new VideoPageConfig();
                    config.setIs_close(timeRewardData.getIs_close());
                    config.setScenes(9);
                    AdManager.getInstance().loadRewardVideo(ReadTimeRewardActivity.this, timeRewardData.getSlot_id(), 15, config, new AdCallback2.AdCallbackAdapter() {
                        @Override
                        public void onRewarded(WFADRespBean.DataBean.AdsBean adsBean, int pos) {
                            super.onRewarded(adsBean, pos);
                            // The claim is sent only after the reward callback fires;
                            // handleGainReadTimeRewardRespEvent dismisses this dialog.
                            showLoading(null);
                            AccountManager.getInstance().gainReadTimeReward(TAG);
                        }
                    });
                } else {
                    showLoading(null);
                    AccountManager.getInstance().gainReadTimeReward(TAG);
                }

                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr16701", "wkr1670101", -1, query(), System.currentTimeMillis(), -1, null);
            }

            @Override
            public void onVideoRewardClick(final ReadTimeRewardDetailRespBean.DataBean.VideoRewardDate videoRewardDate, final int position) {
                if (videoRewardDate == null) {
                    return;
                }

                final VideoPageConfig config = new VideoPageConfig();
                config.setIs_close(videoRewardDate.getIs_close());
                config.setRewardActionType(videoRewardDate.getPrize_type());
                config.setScenes(10);
                AdManager.getInstance().loadRewardVideo(ReadTimeRewardActivity.this, videoRewardDate.getSlot_id(), 15, config, new AdCallback2.AdCallbackAdapter() {

                    @Override
                    public void onShow(WFADRespBean.DataBean.AdsBean adsBean) {
                        super.onShow(adsBean);
                        // Reports the ad show together with the card's adapter position, which is
                        // captured when the card is clicked.
                        AdManager.getInstance().reportRewardVideoShow(-1, -1, adsBean, AdManager.getInstance().getRewardAdLoaderType(), config.getRewardActionType(), position, 0, null, config);
                    }

                    @Override
                    public void onRewarded(WFADRespBean.DataBean.AdsBean adsBean, int pos) {
                        super.onRewarded(adsBean, pos);
                        // This tag is what handleRewardVideoEndReportRespEvent matches, so the
                        // report's reply comes back to this screen.
                        AdManager.getInstance().reportEncourageVideoEndWithUnlock(-1, -1, adsBean, AdManager.getInstance().getRewardAdLoaderType(), 0, pos, config.getRewardActionType(), position, "tag_read_time_reward_red_packet", 0, null, config);
                    }
                });

                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr16702", "wkr1670201", -1, query(), System.currentTimeMillis(), -1, null);
            }

            @Override
            public void onBookClick(BookInfoBean bookInfoBean) {
                if (bookInfoBean == null) {
                    return;
                }

                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr16703", null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), null);

                StatReporter.getInstance().setFromItemCode("wkr16703");

                // Set before leaving the page so that onResume refreshes the reward cards on
                // return.
                needRefreshOnResume = true;

                IntentUtil.openBookDetail(ReadTimeRewardActivity.this, bookInfoBean.getId(), bookInfoBean.getName());
            }

        };

        // First load of the page, at offset 0.
        stateView.showLoading();
        AccountManager.getInstance().loadReadTimeRewardDetail(TAG, pageOffset, 10);
    }

    /**
     * Turns a response into typed rows in a fixed order: type 1 time card, type 2 video card, type
     * 3 title (only if not empty), then one type 4 row for each non-null book. A missing part is
     * skipped, so later rows move up; without time data the video card sits at index 0. The bean
     * must not be null.
     */
    private List<DataWrapperItem> buildRewardItems(ReadTimeRewardDetailRespBean.DataBean bean) {
        List<DataWrapperItem> items = new ArrayList<>();
        if (bean.getTime_reward_data() != null) {
            items.add(new DataWrapperItem(1, bean.getTime_reward_data()));
        }

        if (bean.getVideo_reward_data() != null) {
            items.add(new DataWrapperItem(2, bean.getVideo_reward_data()));
        }

        if (bean.getBook_data() != null) {
            if (!TextUtils.isEmpty(bean.getBook_data().getTitle())) {
                items.add(new DataWrapperItem(3, bean.getBook_data().getTitle()));
            }

            if (bean.getBook_data().getRecommend_books() != null) {
                for(BookInfoBean book : bean.getBook_data().getRecommend_books()) {
                    if (book == null) {
                        continue;
                    }
                    items.add(new DataWrapperItem(4, book));
                }
            }
        }

        return items;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConfigIncChanged(ConfIncSuccessEvent confIncSuccessEvent) {
        // After a config change, refresh the cards if read rewards are still enabled; otherwise
        // close the page.
        if (ReaderConfigUtil.hasReadReward()) {
            AccountManager.getInstance().loadReadTimeRewardDetail(REFRESH_TAG, 0, 10);
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadTimeRewardDetail(ReadTimeRewardDetailRespBean bean) {
        // Card-only refresh: the list and pageOffset stay as they are.
        if (REFRESH_TAG.equals(bean.getTag())) {
            if (bean.getCode() == 0) {
                List<DataWrapperItem> items = buildRewardItems(bean.getData());

                // Both cards must exist, because skipped parts move rows up. Example: time card,
                // video card and title give size 3, so both cards update; a response with only the
                // video card has size 1 and updates nothing.
                if (items.size() > 1) {
                    if (items.get(0).type == 1) {
                        if (rewardAdapter != null) {
                            rewardAdapter.updateTimeReward(items.get(0));
                        }
                    }

                    if (items.get(1).type == 2) {
                        if (rewardAdapter != null) {
                            rewardAdapter.updateVideoReward(items.get(1));
                        }
                    }
                }
            }
        } else {
            // On the first page, stop both indicators and hide the loading state; on later pages,
            // stop load-more on the next frame.
            if (pageOffset == 0) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                stateView.hide();
            } else {
                stopRefreshIfAlive();
            }

            if (bean.getCode() == 0) {
                List<DataWrapperItem> items = buildRewardItems(bean.getData());

                // The first successful response creates the adapter; later responses replace the
                // list on page 0 and append on later pages.
                if (rewardAdapter == null) {
                    rewardAdapter = new RewardItemAdapter(this, items, rewardItemListener);
                    recyclerView.setAdapter(rewardAdapter);
                } else {
                    if (pageOffset == 0) {
                        rewardAdapter.setItems(items);
                    } else {
                        rewardAdapter.addItems(items);
                    }
                }

                if (bean.getData().getBook_data() != null && bean.getData().getBook_data().getRecommend_books() != null) {
                    // Example: after the first page of 10 books, pageOffset goes from 0 to 10, the
                    // offset of the next load-more.
                    pageOffset += bean.getData().getBook_data().getRecommend_books().size();
                }
            } else {
                // The retry view appears only when nothing has been shown yet; a failure on a
                // later page keeps the current list.
                if (pageOffset == 0 && rewardAdapter == null) {
                    stateView.showRetry();
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGainReadTimeRewardRespEvent(GainReadTimeRewardRespBean bean) {
        if (!TAG.equals(bean.getTag())) {
            return;
        }
        dismissLoading();
        // A failed claim shows a retry toast and leaves the cards unchanged.
        if (bean.getCode() != 0) {
            ToastUtil.show(R.string.retry_toast_tips);
            return;
        }
        if (!TextUtils.isEmpty(bean.getData().getMessage())) {
            ToastUtil.show(bean.getData().getMessage());
        }

        // The adapter decides whether the cards need fresh server data after a claim.
        if (rewardAdapter.shouldRefresh()) {
            AccountManager.getInstance().loadReadTimeRewardDetail(REFRESH_TAG, 0, 10);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardVideoEndReportRespEvent(RewardVideoEndReportRespEvent event) {
        if (event == null) {
            return;
        }
        // Only replies to the end report sent from the video-reward click are handled.
        if (!"tag_read_time_reward_red_packet".equals(event.getTag())) {
            return;
        }

        if (event.getCode() != 0) {
            ToastUtil.show(R.string.retry_toast_tips);
        } else {
            if (event.getData() != null && event.getData().getData() != null
                    && !TextUtils.isEmpty(event.getData().getData().getSuccess_text())) {
                ToastUtil.show(event.getData().getData().getSuccess_text());
            }

            // Updates the video card locally and then reloads account info, instead of refetching
            // the page.
            rewardAdapter.onVideoRewardGained();

            AccountManager.getInstance().refreshAccountInfo(null);
        }
    }

    @Override
    public void onItemExposed(int pos) {
        // Card rows report one show event if any of their rewards has gain_status 1, and the break
        // stops after the first. Book rows report the book id. Title rows report nothing.
        if (rewardAdapter == null || rewardAdapter.getWrapperItem(pos) == null) {
            return;
        }

        DataWrapperItem item = rewardAdapter.getWrapperItem(pos);
        if (item.type == 1) {
            ReadTimeRewardDetailRespBean.DataBean.TimeRewardData timeRewardData = (ReadTimeRewardDetailRespBean.DataBean.TimeRewardData) item.data;
            if (timeRewardData != null && timeRewardData.getTime_rewards() != null) {
                for(ReadTimeRewardDetailRespBean.DataBean.TimeRewardData.TimeReward reward : timeRewardData.getTime_rewards()) {
                    if (reward == null) {
                        continue;
                    }

                    if (reward.getGain_status() == 1) {
                        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr16701", "wkr1670101", -1, query(), System.currentTimeMillis(), -1, null);
                        break;
                    }
                }
            }
        } else if (item.type == 2) {
            ReadTimeRewardDetailRespBean.DataBean.VideoRewardDate videoRewardDate = (ReadTimeRewardDetailRespBean.DataBean.VideoRewardDate) item.data;
            if (videoRewardDate != null && videoRewardDate.getVideo_rewards() != null) {
                for(ReadTimeRewardDetailRespBean.DataBean.VideoRewardDate.VideoReward reward : videoRewardDate.getVideo_rewards()) {
                    if (reward == null) {
                        continue;
                    }
                    if (reward.getGain_status() == 1) {
                        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr16702", "wkr1670201", -1, query(), System.currentTimeMillis(), -1, null);
                        break;
                    }
                }
            }
        } else if (item.type == 4) {
            if (item.data instanceof BookInfoBean) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr16703", null, -1, query(), System.currentTimeMillis(), ((BookInfoBean) item.data).getId(), null);
            }
        }
    }

    @Override
    public void onEmptyClick() {
    }

    /**
     * Retries with the current offset after a failed load.
     */
    @Override
    public void onRetry() {
        stateView.showLoading();
        AccountManager.getInstance().loadReadTimeRewardDetail(TAG, pageOffset, 10);
    }

    @Override
    public void openNetworkSettings(int aid) {
        IntentUtil.openNetworkSetting(this, aid, true);
    }

    /**
     * Posted to the layout's queue and checked against activity state, so load-more is stopped
     * only while the page is still alive.
     */
    private void stopRefreshIfAlive() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && !isFinishing()) {
                    refreshLayout.finishLoadMore(0);
                }
            }
        });
    }

    /**
     * Skipped while finishing. The dialog is created once and reused, and a null or empty message
     * shows plain loading.
     */
    private void showLoading(String msg) {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        if (TextUtils.isEmpty(msg)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(msg);
        }
    }

    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before teardown, and AdManager is released after it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();

        AdManager.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the request, so one return from a book detail triggers
        // exactly one card refresh.
        if (needRefreshOnResume) {
            needRefreshOnResume = false;
            AccountManager.getInstance().loadReadTimeRewardDetail(REFRESH_TAG, 0, 10);
        }
    }
}
