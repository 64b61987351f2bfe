/*
 * Shows one channel's content in two modes, switched by a row of rank tabs. Tab 0 is an
 * all-categories view: a label filter above a six-span grid whose rows are section titles followed
 * by that section's categories. The other tabs hide the grid and show a paged rank list. Rank tabs
 * arrive through RankChannelLiveData, and rank pages are requested from ContentLoadTracker. Each
 * page comes back to handleRankList as an EventBus event, and the shared fields refreshing,
 * offset, periodId and endpoint decide whether that page replaces or extends the list. Nearly
 * every tap, exposure and page stay is also reported to StatReporter under page code "wkr158".
 */
package com.zennora.reader.categrory;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.RankBookAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.PlaybackRequest;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.categrory.adapter.CategoryAdapter;
import com.zennora.reader.categrory.adapter.ChannelFilterAdapter;
import com.zennora.reader.dialog.popup.BatchNumItem;
import com.zennora.reader.dialog.popup.OptionsPopup;
import com.zennora.reader.download.DownloadUtil;
import com.zennora.reader.event.RankChannelFragmentErrorEvent;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.livedata.RankChannelLiveData;
import com.zennora.reader.mvp.presenter.ContentLoadTracker;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.mvp.model.CategoryLabelBean;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;
import com.zennora.reader.mvp.model.RespBean.RankListRespBean;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TopSmoothScroller;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for rank-list refresh and load-more, category grid taps, filter taps
 * and rank rows. Rank rows have two callbacks: the row click and the audio play button.
 */
public class CategoryListFragment2 extends BaseFragment
        implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener, CategoryAdapter.OnItemClickListener,
        ChannelFilterAdapter.OnFilterClickListener, RankBookAdapter.OnRankItemClickListener {

    private RecyclerView categoryList;
    private RecyclerView filterList;

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private TextView randTitleView;
    private TextView periodView;
    /**
     * Created only when null in initRankList, so a rebuilt view reuses the adapter and the items
     * it already holds; the firstLoad path in the tab listener depends on this.
     */
    private RankBookAdapter rankAdapter;
    private SmartRefreshLayout refreshLayout;
    private RadioGroup rankTabGroup;
    private RecyclerView rankList;
    private StateView stateView;

    private ChannelFilterAdapter filterAdapter;
    private GridLayoutManager categoryLayoutManager;
    private LinearLayoutManager filterLayoutManager;
    private CategoryAdapter categoryAdapter;
    /**
     * Flattened grid data: for each section, one synthetic title row (isTitle true) followed by
     * that section's categories.
     */
    private List<CategoryBean> categoryItems = new ArrayList<>();
    /**
     * Index in categoryItems of each section's title row, in section order. onFilterSelected uses
     * the filter position directly as an index here, so the label order is expected to match the
     * section order.
     */
    private List<Integer> sectionPositions = new ArrayList<>();
    /**
     * Position of the selected filter label; starts at 0 to match the setSelectedPosition(0) in
     * initFilterList.
     */
    private int labelIndex = 0;

    private ChannelBean channel;
    private List<ChannelBean.LabelBean> labels = new ArrayList<>();
    private List<RankChannelRespBean.RankBean> rankTabs = new ArrayList<>();
    //当前选中角标
    private int selectedTab = 0;
    private String rankTabKey;

    /**
     * Set in initView. The first selection of a non-zero tab after that clears it; if the adapter
     * already has items, that selection requests the cached list and sends no tab click report.
     */
    private boolean firstLoad = false;
    /**
     * Tells handleRankList what to do with the next page: true replaces the rank list (tab change,
     * period change, pull to refresh), false appends to it (load more).
     */
    private boolean refreshing = false;
    /**
     * Start index sent with each rank request: 0 for fresh loads, otherwise the adapter's item
     * count, so with 20 items loaded and pageSize 10 the next request asks for items 20 to 29.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Period sent with rank requests; taken from the arguments, replaced by the rank's first
     * period on tab change and reset to 1 by pull to refresh.
     */
    private int periodId = 1;
    /**
     * Endpoint of the current rank; it goes into every request and its tag, and into the "wkr802_"
     * item code used in stats.
     */
    private String endpoint = "";
    private RankChannelRespBean.RankBean currentRank = null;
    //频道id
    private int channelId;
    /**
     * First completely visible grid position seen last time, so the label sync below only runs
     * when the top row changes.
     */
    private int lastVisiblePosition = 0;
    /**
     * Label id of the section at the top of the grid; starts empty so the first comparison always
     * reassigns it.
     */
    private String currentLabelId = "";
    private boolean scrollingByClick = false;
    /**
     * For each grid item reported as exposed, it first syncs the filter selection with the label
     * of the top visible row, unless a filter tap is driving the scroll. It then reports the
     * exposed item itself.
     */
    private ExposureScrollListener categoryScrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {

        @Override
        public void onItemExposed(int pos) {
            if (pos < 0 || categoryAdapter == null || categoryAdapter.getItemCount() <= 0) {
                return;
            }
            int first = categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (first != lastVisiblePosition && !scrollingByClick) {
                // 滚动最顶部位置，比对标签是否变换
                lastVisiblePosition = first;
                // Title rows carry a label id (set in initCategoryList), so a section title
                // reaching the top selects its label as well.
                CategoryBean categoryBeanFirst = categoryAdapter.getItem(first);
                String labelIdFirst = categoryBeanFirst.getLabel_id();
                if (!currentLabelId.equals(labelIdFirst)) {
                    // 修改选中标签
                    currentLabelId = labelIdFirst;
                    // findLabelPosition returns 0 for an unknown id, so a title row with label id
                    // "0" selects the first label.
                    labelIndex = findLabelPosition(labelIdFirst);
                    filterAdapter.setSelectedPosition(labelIndex);
                    filterAdapter.notifyDataSetChanged();
                }
            }
            CategoryBean categoryBean = categoryAdapter.getItem(pos);
            if (categoryBean != null) {
                // 统计全部分类
                statCategoryExpose(channel.getId(), categoryBean.getId(), categoryBean.getType(), categoryBean.getName(), categoryBean.getChannel_id(), categoryBean.getLabel_id());
            }
        }
    }, new ExposureScrollListener.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            scrollingByClick = false;
        }
    });

    /**
     * Linear search returning the index of the first label whose id equals labelId. It returns 0
     * when nothing matches or labels is empty: with labels [a, b, c], "c" gives 2 and "x" gives 0.
     * labelId must not be null, since equals is called on it.
     */
    private int findLabelPosition(String labelId) {
        int index = 0;
        for (int i = 0; i < labels.size(); ++i) {
            if (labelId.equals(labels.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Null until a rank tab has been chosen. JSONObject.put with a null value removes the key, so
     * the "type" field is then left out of the stat payloads.
     */
    private String getRankTabKey() {
        RankChannelRespBean.RankBean rank = currentRank;
        if (rank != null) {
            return rank.getTab_key();
        }
        return null;
    }

    /**
     * Reports every exposed rank row with its item id. The item code is "wkr802_" plus the
     * endpoint, or null when the endpoint is empty. handleRankList resets this listener's exposure
     * state when a refresh replaces the list.
     */
    private ExposureScrollListener rankScrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {

        @Override
        public void onItemExposed(int pos) {
            RankListRespBean.DataBean.ItemsBean item = rankAdapter.getItem(pos);
            String endpoint = CategoryListFragment2.this.endpoint != null ? CategoryListFragment2.this.endpoint : "";
            if (item != null) {
                String exposureData = !TextUtils.isEmpty(endpoint) ? "wkr802_" + endpoint : null;
                JSONObject extData1 = new JSONObject();
                try {
                    extData1.put("channel", channelId);
                    extData1.put("type", getRankTabKey());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), exposureData, null,
                        -1, query(), System.currentTimeMillis(), item.getId(), extData1
                );
            }
        }
    });

    /**
     * Sets up the filter, the grid and the rank list first, then starts observing rank tab data
     * and wires the tab group and the period selector.
     */
    private void initListeners() {
        initFilterList();
        initCategoryList();
        initRankList();

        // The observer is bound to this fragment's lifecycle; onDestroy also removes it
        // explicitly.
        RankChannelLiveData.getInstance().observe(this, new Observer<RankChannelRespBean>() {
            @Override
            public void onChanged(@Nullable RankChannelRespBean resp) {
                // With no data there are no rank tabs to show, so the whole tab row is hidden.
                if (resp == null || resp.getData() == null) {
                    rankTabGroup.setVisibility(View.GONE);
                    return;
                }
                for (RankChannelRespBean.DataBean dataBean : resp.getData()) {
                    // 找到当前channel_id排行榜列表
                    if (dataBean.getChannel_id() != channel.getId()) {
                        continue;
                    }
                    rankTabs.clear();
                    rankTabs.addAll(dataBean.getRank());
                    // The all-categories tab is prepended only when the server returned at least
                    // one rank, so server ranks [hot, new] become [all, hot, new] and three
                    // buttons.
                    if (rankTabs.size() > 0) {
                        //拼接全部分类
                        RankChannelRespBean.RankBean rankBean = new RankChannelRespBean.RankBean();
                        rankBean.setName("全部分类");
                        rankBean.setTab_key("all");
                        rankTabs.add(0, rankBean);

                    }
                    // Builds buttons only when the group is still empty, so a later emission
                    // updates rankTabs but not the buttons.
                    refreshRankTabs();
                    break;
                }
                if (rankTabs.isEmpty()) {
                    rankTabGroup.setVisibility(View.GONE);
                }
            }
        });

        rankTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Walks every button so the checked one gets the red style and icon and all the
                // others are reset to gray with no icon.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (rb.getId() == checkedId) {
                        rb.setTextAppearance(getActivity(), R.style.text_commen_red_13sp);
                        rb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_start_red_line, 0, 0, 0);

                        // Closes the stay timer of the previous tab before selectedTab changes;
                        // startPageTimer below starts the new one.
                        reportPageStay();
                        selectedTab = i;
                        // 全部分类
                        if (i == 0) {
                            filterList.setVisibility(View.VISIBLE);
                            categoryList.setVisibility(View.VISIBLE);
                            coordinatorLayout.setVisibility(View.GONE);
                        } else {
                            filterList.setVisibility(View.GONE);
                            categoryList.setVisibility(View.GONE);
                            //拼接榜单
                            coordinatorLayout.setVisibility(View.VISIBLE);
                            // A new rank always starts from the first page.
                            offset = 0;
                            currentRank = rankTabs.get(i);
                            // The rank's first period becomes the selected one. When the views or
                            // the period list are missing, periodId, endpoint and the title keep
                            // their earlier values.
                            if (periodView != null && randTitleView != null && currentRank != null
                                    && currentRank.getPeriod() != null && currentRank.getPeriod().size() > 0) {
                                periodId = currentRank.getPeriod().get(0).getId();
                                periodView.setText(currentRank.getPeriod().get(0).getName());
                                endpoint = currentRank.getEndpoint();
                                randTitleView.setText(StringUtils.isEmpty(currentRank.getRank_title()) ? getResources().getString(R.string.rank_keyboard) : currentRank.getRank_title());
                            }

                            // The response to this request must replace whatever the previous rank
                            // left in the list.
                            refreshing = true;
                            if (firstLoad) {
                                firstLoad = false;
                                if (rankAdapter != null && rankAdapter.getItemCount() > 0) {
                                    // A rebuilt view whose reused adapter still holds items asks
                                    // for the cached list instead of showing the loading view.
                                    ContentLoadTracker.getInstance().loadCachedRankList(channelId, endpoint, offset, pageSize, periodId, new RankRequestTag(channelId, endpoint), 2);
                                    // This continue moves on to the next button, so it also skips
                                    // the event post, the loading view, the network request, the
                                    // new stay timer and the tab click report for this selection.
                                    continue;
                                }
                            } else {
                                // Rank type clicks are reported only after the first load, so the
                                // initial automatic selection is not counted as a click.
                                JSONObject extData1 = new JSONObject();
                                try {
                                    extData1.put("channel", channelId);
                                    extData1.put("type", getRankTabKey());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // 排行榜类型点击上报
                                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr15501", "wkr1550103", -1, query(), System.currentTimeMillis(), 0, extData1);
                            }

                            // Posts the selected rank to other EventBus subscribers.
                            EventBus.getDefault().post(rankTabs.get(i));
                            stateView.showLoading();
                            // The tag records the channel and endpoint of this request, so
                            // handleRankList can drop responses meant for another channel or rank.
                            ContentLoadTracker.getInstance().loadRankList(channelId, endpoint, offset, pageSize, periodId, new RankRequestTag(channelId, endpoint), 2);
                        }
                        startPageTimer();
                        // Passing false reports a click on the tab, not an exposure.
                        reportRankTabExposure(false, i);
                    } else {
                        rb.setTextAppearance(getActivity(), R.style.text_commen_gray99_13sp);
                        rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        });

        // Opens the period chooser and reports the tap with the current period as "kind".
        periodView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPeriodPopup(v);

                String endpoint = CategoryListFragment2.this.endpoint != null ? CategoryListFragment2.this.endpoint : "";
                String exposureData = null;
                String positionData = null;
                if (!TextUtils.isEmpty(endpoint)) {
                    exposureData = "wkr802_" + endpoint;
                    positionData = "wkr1280102_" + endpoint;
                }
                JSONObject extData = new JSONObject();
                try {
                    extData.put("channel", channelId);
                    extData.put("type", getRankTabKey());
                    extData.put("kind", periodId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), exposureData, positionData, -1, query(),
                        System.currentTimeMillis(), 0, extData);
            }
        });
    }


    /**
     * @param channel 当前频道
     */
    public static CategoryListFragment2 newInstance(ChannelBean channel, String rankTabKey, int periodId) {
        Bundle args = new Bundle();
        args.putSerializable("params_data", channel);
        args.putString("params_rank_tab_key", rankTabKey);
        args.putInt("params_period_key", periodId);
        CategoryListFragment2 fragment = new CategoryListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every playback event redraws the visible rank rows with the relevant AudioInfo as the
     * payload. The listener is registered in initView and removed in onDestroy.
     */
    private PlaybackRequest.AudioPlayerListener audioListener = new PlaybackRequest.AudioPlayerListener() {
        @Override
        public void onAudioChanged(AudioInfo audioInfo) {
            refreshPlayingState(audioInfo);
        }

        @Override
        public void onPlayResumed() {
            refreshPlayingState(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPause() {
            refreshPlayingState(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onPlayStopped() {
            refreshPlayingState(AudioPlayerManager.getCurrentAudio());
        }

        @Override
        public void onAudioPrepared(AudioInfo audioInfo) {
            refreshPlayingState(audioInfo);
        }
    };

    /**
     * Rebinds only the visible rank rows, passing audioInfo as a partial-update payload: with rows
     * 3 to 7 visible, 5 rows starting at 3 are notified. A negative position, which the layout
     * manager returns when nothing is laid out, is clamped to 0.
     */
    private void refreshPlayingState(AudioInfo audioInfo) {
        if (rankAdapter == null) {
            return;
        }

        int firstVisibleItem = 0;
        int lastVisibleItem = 0;
        RecyclerView.LayoutManager layoutManager = rankList.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager lineaLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = lineaLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = lineaLayoutManager.findLastVisibleItemPosition();
        }
        if (firstVisibleItem < 0) firstVisibleItem = 0;
        if (lastVisibleItem < 0) lastVisibleItem = 0;
        rankAdapter.notifyItemRangeChanged(firstVisibleItem, lastVisibleItem - firstVisibleItem + 1, audioInfo);
    }


    /**
     * Callers pass the fragment's channel id as currenttab. The block and position codes are the
     * same ones used by statCategoryExpose; the two differ only in being reported as a click or a
     * show and in the category id key.
     */
    private void statCategoryClick(int currenttab, int categoryId, int categoryType, String categoryName, int categoryChannelId, String label_id) {
        try {
            JSONObject data = new JSONObject();
            data.put("currenttab", currenttab);
            data.put("clickcategoryid", categoryId);
            data.put("categorytype", categoryType);
            data.put("categoryname", categoryName);
            data.put("categorychannelid", categoryChannelId);
            data.put("label_id", label_id);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr15804", "wkr1580401",
                    -1, query(), System.currentTimeMillis(), -1, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void statCategoryExpose(int currenttab, int categoryId, int categoryType, String categoryName, int categoryChannelId, String label_id) {
        try {
            JSONObject data = new JSONObject();
            data.put("currenttab", currenttab);
            data.put("currentcategoryid", categoryId);
            data.put("categorytype", categoryType);
            data.put("categoryname", categoryName);
            data.put("categorychannelid", categoryChannelId);
            data.put("label_id", label_id);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr15804", "wkr1580401",
                    -1, query(), System.currentTimeMillis(), -1, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero until startPageTimer first runs; reportPageStay skips reporting while it is zero.
     */
    private long rankStartTime;

    /**
     * The duration is measured from the last startPageTimer call. It is skipped when there is no
     * page code or the timer has not been started yet.
     */
    private void reportPageStay() {
        String pageId = getPageCode();
        if (TextUtils.isEmpty(pageId) || rankStartTime == 0) {
            return;
        }
        long end_time = System.currentTimeMillis();
        // The reported duration is end minus start, so a timer started at 1000 ms and closed at
        // 4500 ms reports 3500 ms.
        StatReporter.getInstance().reportBrowseClose(getExtSourceId(), pageId, getBookId(), query(), rankStartTime, end_time, end_time - rankStartTime);
    }

    /**
     * The start time is recorded before the page code check, so a later reportPageStay can measure
     * from it even when no open event was sent.
     */
    private void startPageTimer() {
        rankStartTime = System.currentTimeMillis();
        String pageId = getPageCode();
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        StatReporter.getInstance().recordPageCodePath(pageId);
        StatReporter.getInstance().reportBrowseOpen(getExtSourceId(), pageId, getBookId(), query(), rankStartTime);
    }

    /**
     * Tab 0 reports position code wkr1580601 with only the channel; the other tabs report
     * wkr1580602 with the tab key added. isExposure picks a show report over a click. The broad
     * catch also covers a position outside rankTabs.
     */
    private void reportRankTabExposure(boolean isExposure, int position) {
        try {
            JSONObject data = new JSONObject();
            String positionCode = "";
            if (position == 0) {
                data.put("channel_id", channelId);
                positionCode = "wkr1580601";
            } else {
                data.put("channel_id", channelId);
                data.put("type", rankTabs.get(position).getTab_key());
                positionCode = "wkr1580602";
            }
            if (isExposure) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr15806", positionCode, getBookId(), query(), -1L, -1, data
                );
            } else {
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr15806", positionCode, getBookId(), query(), -1L, -1, data
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps an existing adapter and its items, but the listener, layout manager and scroll
     * listener are attached again to the new view.
     */
    private void initRankList() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        if (rankAdapter == null) {
            rankAdapter = new RankBookAdapter(getContext(), true);
        }
        rankAdapter.setOnItemClickListener(this);
        rankList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankList.setAdapter(rankAdapter);
        rankList.addOnScrollListener(rankScrollListener);
    }

    /**
     * Grid of 6 spans whose smooth scroll also starts a TopSmoothScroller toward the target;
     * starting a new smooth scroller stops the one super began, so the custom scroller decides
     * where the target row ends up.
     */
    private void initCategoryList() {
        categoryLayoutManager = new GridLayoutManager(WKRApplication.getInstance(), 6) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                super.smoothScrollToPosition(recyclerView, state, position);

                RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(WKRApplication.getInstance());
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryLayoutManager.setAutoMeasureEnabled(true);
        categoryAdapter = new CategoryAdapter(getContext());
        categoryAdapter.setOnItemClickListener(this);
        categoryList.addOnScrollListener(categoryScrollListener);
        // A user drag ends any scroll started by a filter tap, so the exposure callback goes back
        // to syncing the filter selection with the grid.
        categoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollingByClick = false;
                }
            }
        });
        categoryList.setAdapter(categoryAdapter);
        // Flattens the sections: with sections A (3 categories) and B (2), categoryItems becomes
        // [A-title, a1, a2, a3, B-title, b1, b2] and sectionPositions becomes [0, 4].
        if (channel != null && !channel.getCategory_list().isEmpty()) {
            categoryList.setVisibility(View.VISIBLE);
            categoryItems.clear();
            for (CategoryLabelBean categoryLabelBean : channel.getCategory_list()) {
                // title总是有的
                sectionPositions.add(categoryItems.size());
                CategoryBean categoryBeanTitle = new CategoryBean();
                // 1.1 有的频道没有title, 不选择标签显示“全部分类”
                if (!categoryLabelBean.getTitle().isEmpty()) {
                    categoryBeanTitle.setName(categoryLabelBean.getTitle());
                    // 标题默认获取第一个分类的标签id
                    categoryBeanTitle.setLabel_id(categoryLabelBean.getList().get(0).getLabel_id());
                } else {
                    // 标题
                    categoryBeanTitle.setName("全部分类");
                    categoryBeanTitle.setLabel_id("0");
                }
                categoryBeanTitle.setIsTitle(true);
                categoryItems.add(categoryBeanTitle);
                // 1.2 遍历一级这个标签下的二级分类信息, 填充二级分类信息
                categoryItems.addAll(categoryLabelBean.getList());
            }
            // The second argument tells the adapter whether the channel has any filter labels.
            categoryAdapter.setData(categoryItems, !DownloadUtil.isEmpty(channel.getLabels()));
        }
    }

    /**
     * A remote config flag picks either a 4-column grid or a horizontal row for the labels;
     * filterLayoutManager is only assigned in the horizontal case. The labels are copied from the
     * channel, which must therefore be set with a non-null label list.
     */
    private void initFilterList() {
        if (ReaderConfigUtil.isCategoryOptimizeV2Enabled()) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(WKRApplication.getInstance(), 4);
            filterList.setLayoutManager(gridLayoutManager);
        } else {
            filterLayoutManager = new LinearLayoutManager(WKRApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false);
            filterList.setLayoutManager(filterLayoutManager);
        }
        filterAdapter = new ChannelFilterAdapter(getContext(), true);
        filterAdapter.setOnFilterClickListener(this);
        filterList.setAdapter(filterAdapter);
        labels.clear();
        labels.addAll(channel.getLabels());
        if (!labels.isEmpty()) {
            filterList.setVisibility(View.VISIBLE);
            filterAdapter.setSelectedPosition(0);
            filterAdapter.setLabels(labels);
        } else {
            filterList.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the tab buttons once; it returns at once if the group already has children.
     */
    private void refreshRankTabs() {
        if (rankTabGroup.getChildCount() != 0) {
            return;
        }
        // A requested tab key is applied only while no other tab is selected: with rankTabKey
        // "new" and tabs [all, hot, new], selectedTab becomes 2. With no match it stays 0.
        if (!TextUtils.isEmpty(rankTabKey) && selectedTab == 0) {
            for (int i = 0; i < rankTabs.size(); i++) {
                if (rankTabs.get(i).getTab_key().equals(rankTabKey)) {
                    selectedTab = i;
                    break;
                }
            }
        }

        for (int i = 0; i < rankTabs.size(); i++) {
            // The button is inflated without a parent, so its size is set explicitly as 72 by 58
            // dp.
            RadioButton button = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.layout_radiobutton_v2, null);
            button.setText(rankTabs.get(i).getName());
            button.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dp2px(getActivity(), 72.0F), DensityUtil.dp2px(getActivity(), 58.0F)));
            rankTabGroup.addView(button);
            // Each button built is reported as an exposure of its tab.
            reportRankTabExposure(true, i);
            if (i == selectedTab) {
                // The button is already in the group, so checking it goes through the group's
                // change listener; that is what loads the initially selected tab.
                button.setChecked(true);
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_start_red_line, 0, 0, 0);
                button.setTextAppearance(getActivity(), R.style.text_commen_red_13sp);
            } else {
                button.setChecked(false);
                button.setTextAppearance(getActivity(), R.style.text_commen_gray99_13sp);
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private OptionsPopup periodPopup;

    /**
     * Does nothing until a rank with at least one period is selected. The popup object is reused,
     * but its items and click listener are rebuilt on every call from the current rank's periods.
     */
    private void showPeriodPopup(View anchor) {
        if (currentRank == null) {
            return;
        }
        final List<RankChannelRespBean.RankBean.PeriodBean> periods = currentRank.getPeriod();
        if (periods == null || periods.isEmpty()) {
            return;
        }

        if (periodPopup == null) {
            periodPopup = new OptionsPopup(getActivity());
        }
        List<BatchNumItem> listChapter = new ArrayList<BatchNumItem>();
        for (RankChannelRespBean.RankBean.PeriodBean item : periods) {
            BatchNumItem batchNumItem = new BatchNumItem();
            batchNumItem.setId(item.getId());
            batchNumItem.setName(item.getName());
            listChapter.add(batchNumItem);
        }
        periodPopup.setItems(listChapter);
        periodPopup.setOnItemClickListener(new OptionsPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                // Finds the period whose id matches the picked one, selects it and reloads the
                // list from offset 0 with the new period.
                if (periods != null && which < periods.size()) {
                    RankChannelRespBean.RankBean.PeriodBean selectedPeriod = periods.get(which);
                    for (RankChannelRespBean.RankBean.PeriodBean period : periods) {
                        if (period == null) {
                            continue;
                        }

                        if (selectedPeriod.getId() == period.getId()) {
                            //select it
                            periodId = period.getId();
                            periodView.setText(period.getName());
                            //reload data
                            refreshing = true;
                            offset = 0;
                            // This call uses the fragment's endpoint field; the local variable
                            // declared below only feeds the stat codes.
                            ContentLoadTracker.getInstance().loadRankList(channelId, endpoint, offset, pageSize, periodId, new RankRequestTag(channelId, endpoint), 2);

                            String endpoint = CategoryListFragment2.this.endpoint != null ? CategoryListFragment2.this.endpoint : "";
                            String exposureData = null;
                            String positionData = null;
                            if (!TextUtils.isEmpty(endpoint)) {
                                exposureData = "wkr802_" + endpoint;
                                positionData = "wkr1280102_" + endpoint;
                                StatReporter.getInstance().setFromItemCode(exposureData);
                            }

                            JSONObject extData = new JSONObject();
                            try {
                                extData.put("channel", channelId);
                                extData.put("type", getRankTabKey());
                                extData.put("kind", periodId);
                                // sort is the 1-based position of the picked period, so the first
                                // entry reports 1.
                                extData.put("sort", which + 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), exposureData, positionData, -1, query(),
                                    System.currentTimeMillis(), 0, extData);
                        }
                    }
                }
            }
        });
        periodPopup.show(anchor);
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshing = true;
        offset = 0;
        periodId = 1;
        ContentLoadTracker.getInstance().loadRankList(channelId, endpoint, offset, pageSize, periodId, new RankRequestTag(channelId, endpoint), 2);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        refreshing = false;
        offset = rankAdapter.getItemCount();
        //加载更多
        ContentLoadTracker.getInstance().loadRankList(channelId, endpoint, offset, pageSize, periodId, new RankRequestTag(channelId, endpoint), 2);
    }


    @Override
    public void onItemClick(CategoryBean categoryBean, int pos) {
        if (categoryBean == null) {
            return;
        }
        int cateId = categoryBean.getId();
        int secondId = -1;
        if (categoryBean.getLevel() == 2) {
            cateId = categoryBean.getParent_id();
            secondId = categoryBean.getId();
        }
        boolean isAudio = categoryBean.getIs_audio() == 1;
        IntentUtil.openCategoryDetail(getActivity(), categoryBean.getName(), cateId, secondId, categoryBean.getType(), isAudio, categoryBean.getChannel_id());
        //stat
        statCategoryClick(channel.getId(), categoryBean.getId(), categoryBean.getType(), categoryBean.getName(), categoryBean.getChannel_id(), categoryBean.getLabel_id());
    }


    @Override
    public void onItemClick(int catePos, View itemView, RankListRespBean.DataBean.ItemsBean data) {
        String endpoint = this.endpoint != null ? this.endpoint : "";
        String exposureData = null;
        if (!TextUtils.isEmpty(endpoint)) {
            exposureData = "wkr802_" + endpoint;
            StatReporter.getInstance().setFromItemCode(exposureData);
        }
        RankListRespBean.DataBean.ItemsBean item = rankAdapter.getItem(catePos);
        if (item != null) {
            if (item.getAudio_flag() == 1) {
                IntentUtil.openBookDetail(getActivity(), item.getId());
            } else {
                IntentUtil.openBookDetail(getActivity(), item.getId(), item.getName(), true);
            }
            JSONObject data1 = new JSONObject();
            try {
                data1.put("channel", channelId);
                data1.put("type", getRankTabKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), exposureData, null,
                    -1, query(), System.currentTimeMillis(), item.getId(), data1);
        }
    }

    /**
     * Stores the key and period, then checks the button of the matching tab; an empty or unknown
     * key selects tab 0. The group's change listener does the loading. Nothing further happens
     * when the resolved tab is already selected, though rankTabKey and periodId are still
     * replaced.
     */
    public void selectRankTab(String rankTabKey, int periodId) {
        this.rankTabKey = rankTabKey;
        this.periodId = periodId;
        int index = 0;
        if (!TextUtils.isEmpty(rankTabKey)) {
            for (int i = 0; i < rankTabs.size(); i++) {
                if (rankTabs.get(i).getTab_key().equals(rankTabKey)) {
                    index = i;
                    break;
                }
            }
        }
        if (selectedTab == index) {
            return;
        }
        RadioButton rb = (RadioButton) rankTabGroup.getChildAt(index);
        rb.setChecked(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankList(RankListRespBean event) {
        // Responses with a tag are dropped unless they were requested for this channel and
        // endpoint; untagged responses are always handled.
        if (event.hasTag()) {
            RankRequestTag tag = (RankRequestTag) event.getTag();
            if (tag == null || !tag.matches(channelId, endpoint)) {
                return;
            }
        }
        // Code 0 is success. A success without data, or any other code, hides the state view and
        // posts RankChannelFragmentErrorEvent.
        if (event.getCode() == 0) {
            RankListRespBean.DataBean data = event.getData();
            if (data == null) {
                stateView.hide();
                EventBus.getDefault().post(new RankChannelFragmentErrorEvent());
                return;
            }
            // A refresh with items replaces the list, scrolling back to the top and expanding the
            // app bar without animation if rows were already shown. A refresh with no items shows
            // the no-data view instead. A load-more appends the rows.
            if (refreshing) {
                if (data.getItems() == null || data.getItems().size() == 0) {
                    stateView.showNoData();
                } else {
                    rankScrollListener.resetExposure(rankList);
                    if (rankAdapter.getItemCount() > 0) {
                        rankList.scrollToPosition(0);
                        appBarLayout.setExpanded(true, false);
                    }
                    rankAdapter.setItems(data.getItems());
                    stateView.hide();
                }
                refreshLayout.finishRefresh();
            } else {
                rankAdapter.addItems(data.getItems());
                refreshLayout.finishLoadMore();
                stateView.hide();
            }
        } else {
            // Whichever indicator the request started is finished, so the refresh layout does not
            // stay in its loading state after an error.
            if (refreshing) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            stateView.hide();
            EventBus.getDefault().post(new RankChannelFragmentErrorEvent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && !savedInstanceState.isEmpty() && savedInstanceState.containsKey("params_data")) {
            channel = (ChannelBean) savedInstanceState.getSerializable("params_data");
            rankTabKey = getArguments().getString("params_rank_tab_key", "");
            periodId = getArguments().getInt("params_period_key", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Expects the arguments set by newInstance; channel must be present because initView reads
        // its id.
        channel = (ChannelBean) getArguments().getSerializable("params_data");
        rankTabKey = getArguments().getString("params_rank_tab_key");
        periodId = getArguments().getInt("params_period_key");
        return inflater.inflate(R.layout.fragment_category_list_layout_v2, container, false);
    }

    @Override
    public boolean isVisibleStatEnabled() {
        return true;
    }


    /**
     * Carries the channel and endpoint of one rank request so that handleRankList can match the
     * response to the current state.
     */
    private class RankRequestTag {
        String endpoint;
        private int channelId;

        RankRequestTag(int channelId, String endpoint) {
            this.channelId = channelId;
            this.endpoint = endpoint;

        }

        /**
         * Matches only the same channel and an equal endpoint; a null endpoint matches only a null
         * one. A tag created with a null endpoint never matches a non-null one.
         */
        public boolean matches(int channelId, String endpoint) {
            if (channelId != this.channelId) {
                return false;
            }

            if (endpoint == null) {
                return this.endpoint == null;
            }

            if (!endpoint.equals(this.endpoint)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RankChannelLiveData.getInstance().removeObservers(this);
        AudioPlayerManager.removeListener(audioListener);
    }

    @Override
    public void onAudioPlayClick(int catePos, View itemView, RankListRespBean.DataBean.ItemsBean data) {
        AudioInfo audio = AudioPlayerManager.getCurrentAudio();
        if (audio == null || audio.getBookId() != data.getId()) {
            AudioInfo.AudioInfoBuilder audioBuilder = new AudioInfo.AudioInfoBuilder();
            audioBuilder.withBookId(data.getId());
            audioBuilder.withCover(data.getCover());
            AudioPlayerManager.play(audioBuilder.build());
        } else {
            AudioPlayerManager.togglePlay();
        }
        RankListRespBean.DataBean.ItemsBean item = rankAdapter.getItem(catePos);
        if (item != null) {
            String endpoint = this.endpoint != null ? this.endpoint : "";
            String exposureData = null;
            if (!TextUtils.isEmpty(endpoint)) {
                exposureData = "wkr802_" + endpoint;
            }
            JSONObject data1 = new JSONObject();
            try {
                data1.put("channel", channelId);
                data1.put("type", getRankTabKey());
                data1.put("kind", periodId);
                data1.put("sort", catePos + 1);
                data1.put("is_audio_book", item.getAudio_flag());
                data1.put("is_player_button", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), exposureData, null,
                    -1, query(), System.currentTimeMillis(), item.getId(), data1);
        }
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected String getPageCode() {
        // Constant page code used in every stat report in this class and in the stay timer.
        return "wkr158";
    }

    @Override
    protected boolean isPageStatEnabled() {
        return true;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        firstLoad = true;
        categoryList = view.findViewById(R.id.rv_cate_list);
        filterList = view.findViewById(R.id.rv_filter);
        rankTabGroup = view.findViewById(R.id.book_rankgroup);
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        randTitleView = view.findViewById(R.id.tv_rand_title);
        periodView = view.findViewById(R.id.tv_period);
        refreshLayout = view.findViewById(R.id.srl_book_rank);
        rankList = view.findViewById(R.id.book_ranklist);
        stateView = view.findViewById(R.id.stateView);

        channelId = channel.getId();

        AudioPlayerManager.addListener(audioListener);
        initListeners();
    }


    @Override
    protected void onVisibleChanged(boolean first) {
        super.onVisibleChanged(first);
        if (first && rankTabs != null && !rankTabs.isEmpty()) {
            JSONObject extData = new JSONObject();
            try {
                StringBuilder sb = new StringBuilder();
                for (RankChannelRespBean.RankBean bean : rankTabs) {
                    sb.append(bean.getTab_key()).append(",");
                }
                // The length check keeps an empty builder from reaching the truncate call.
                extData.put("rankingtypelist", sb.length() > 1 ? StringUtils.truncate(sb.toString(), (sb.length() - 1)) : "");
                extData.put("channel", channelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr15501", "wkr1550102", -1, query(), System.currentTimeMillis(), 0, extData);
        }
    }

    @Override
    public void onFilterSelected(ChannelBean.LabelBean label, int position) {
        int index = position;
        if (label == null || labelIndex == index) {
            return;
        }
        labelIndex = position;
        try {
            StatParams statParams = StatParams.create();
            statParams.put("channel_id", channelId);
            statParams.put("label_id", label.getId());
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr15805", "wkr1580501", -1, query(), System.currentTimeMillis(), -1, statParams);

            // Set before scrolling so the exposure callback does not move the filter selection
            // back while the grid scrolls to the chosen section. The load-more callback or a user
            // drag of the grid clears it.
            scrollingByClick = true;
            categoryList.setVisibility(View.VISIBLE);
            // Scrolls to the section's title row, for example position 4 for the second section in
            // the initCategoryList example.
            categoryList.smoothScrollToPosition(sectionPositions.get(index));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (channel != null) {
            outState.putSerializable("params_data", channel);
        }
        outState.putString("params_rank_tab_key", rankTabKey);
        outState.putInt("params_period_key", periodId);
    }
}
