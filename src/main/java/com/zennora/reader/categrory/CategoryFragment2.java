/*
 * Hosts a tabbed category screen: a toolbar indicator over a ViewPager with one page per channel.
 * loadCategories shows a loading state and asks PageLoadManager for the channel list, tagged with
 * TAG. handleCategoryFragmentList accepts only responses carrying that tag and passes the channels
 * to bindChannels, which builds the navigator, the pager adapter and the listeners. Requests to
 * open a specific channel can come from a sticky EventBus event or a SwitchFragmentBus URL. They
 * are kept in pendingChannelId, rankTabKey and period, and applied by selectPendingChannel, either
 * at once if pages already exist or at the end of bindChannels.
 */
package com.zennora.reader.categrory;

import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennora.reader.adapter.ChannelNavigatorAdapter2;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.categrory.adapter.CategoryPagerAdapter;
import com.zennora.reader.categrory.adapter.ChannelClickListener;
import com.zennora.reader.config.User;
import com.zennora.reader.event.BookStoreFlowTagsMoreClickEvent;
import com.zennora.reader.event.RankChannelFragmentErrorEvent;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.k.SwitchFragmentBus;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.mvp.model.RespBean.CategoryRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.presenter.ContentLoadTracker;
import com.zennora.reader.mvp.presenter.PageLoadManager;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the pager's page-change listener in bindChannels, so every page selection, whether
 * swiped or set in code, reaches onPageSelected and is reported as a tab click.
 */
public class CategoryFragment2 extends BaseFragment
        implements OpDataListener, ViewPager.OnPageChangeListener {
    /**
     * Sent as the request tag to loadCategoryList and compared against each response's tag, so
     * only responses to this fragment's own request are bound here.
     */
    private static final String TAG = CategoryFragment2.class.getSimpleName();
    private Toolbar toolbar;
    private WKReaderIndicator indicator;
    private ImageView searchIcon;
    private ViewPager viewPager;

    private CategoryPagerAdapter pagerAdapter;
    /**
     * Starts empty and is replaced by the response's list in bindChannels; list positions match
     * pager and navigator positions.
     */
    private List<ChannelBean> channels = new ArrayList<>();

    /**
     * Comes from the category response and is handed to ChannelNavigatorAdapter2, so it must be
     * set before bindChannels runs.
     */
    private int cateId;
    /**
     * Any value other than "MainActivity" makes onViewCreated add a back arrow and remove the
     * indicator's start margin.
     */
    private String fromPage;
    /**
     * Set from a "rank_tabkey" URL query; passed to the pager adapter on bind, or to a page's
     * selectRankTab when a page is chosen later.
     */
    private String rankTabKey = "";
    //选中的频道id
    private int pendingChannelId = -1;
    /**
     * -1 when no "period" query has been received; it travels alongside rankTabKey.
     */
    private int period = -1;
    private StateView stateView;

    /**
     * It is return Default tab
     *
     * @return tabId
     */
    private int getDefaultTab() {
        // Maps the user's sex value to a channel id: 2 gives 2, while 1 and any other value give
        // 1.
        if (User.getInstance().getSex() == 2) {
            return 2;
        }

        if (User.getInstance().getSex() == 1) {
            return 1;
        }

        return 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Because this listener is added before the setCurrentItem calls in bindChannels,
        // programmatic selections are reported here as well.
        if (channels != null && channels.get(position) != null) {
            //页签点击上报
            reportTabClick(channels.get(position).getId());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads on becoming visible only if no pages are bound yet and the network is up;
            // otherwise the current view state is kept.
            if (pagerAdapter == null || pagerAdapter.getCount() <= 0) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    loadCategories();
                }
            }
        }
    }

    /**
     * 加载分类数据
     */
    private void loadCategories() {
        // The global config chooses whether the loading view appears immediately or only after the
        // configured delay in milliseconds.
        boolean enable = GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize();
        if (enable) {
            long durationMs = GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs();
            stateView.showLoadingDelayed(durationMs);
        } else {
            stateView.showLoading();
        }
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), "wkr2701", "wkr27010607", -1,
                query(), System.currentTimeMillis(), null);
        // The result arrives asynchronously on the main thread through handleCategoryFragmentList,
        // matched by TAG.
        PageLoadManager.getInstance().loadCategoryList(TAG);
        ContentLoadTracker.getInstance().start(2);
    }

    public static CategoryFragment2 newInstance(@NonNull String fromPage) {
        Bundle args = new Bundle();
        // Read back under the same key in onCreateView to set fromPage.
        args.putString("key_from_page", fromPage);
        CategoryFragment2 fragment = new CategoryFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 页签点击
     */
    private void reportTabClick(int channelId) {
        try {
            // The payload is a single key, e.g. {"clicktab": 3} for channel 3.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clicktab", channelId);
            StatReporter.getInstance()
                    .reportNativeClick(getExtSourceId(), getPageId(), "wkr15803", "wkr1580103",
                            -1, query(), System.currentTimeMillis(), -1, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 页签显示
     */
    private void reportTabShow(int channelId) {
        try {
            // Uses the same key and event ids as reportTabClick; only the reporter call,
            // reportShow, differs.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clicktab", channelId);
            StatReporter.getInstance()
                    .reportShow(getExtSourceId(), getPageId(), "wkr15803", "wkr1580103",
                            -1, query(), System.currentTimeMillis(), -1, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int selectPendingChannel() {
        // Returns -1 when no channel is pending or the pages are not bound yet, so the caller
        // skips the rank-tab step and the pending id survives for bindChannels.
        if (pendingChannelId == -1 || viewPager == null || pagerAdapter == null || channels == null || channels.size() <= 0) {
            return -1;
        }
        // An id not found in the list falls back to position 0. For example, with channel ids [1,
        // 2, 5], pending id 5 selects position 2, while pending id 9 selects position 0.
        int requestPosition = 0;
        for (int i = 0; i < channels.size(); i++) {
            int channelId = channels.get(i).getId();
            if (pendingChannelId == channelId) {
                requestPosition = i;
                break;
            }
        }
        // Switches without animation.
        viewPager.setCurrentItem(requestPosition, false);
        // Cleared after use, so a later bind or event does not jump back to this channel.
        pendingChannelId = -1;
        return requestPosition;
    }

    /**
     * Needs the views from onViewCreated. It is called after a successful response and can run
     * again on a later reload, each time building a fresh navigator and adapter.
     */
    public void bindChannels(List<ChannelBean> channels) {
        this.channels = channels;
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.5f);
        commonNavigator.setIndicatorOnTop(true);
        ChannelNavigatorAdapter2 channelNavigatorAdapter = new ChannelNavigatorAdapter2(this.channels, cateId);
        commonNavigator.setAdapter(channelNavigatorAdapter);
        // The show callback reports each tab as the navigator displays it. The click callback
        // below moves the pager and reports the click.
        channelNavigatorAdapter.setOnChannelClickListener(new ChannelNavigatorAdapter2.OnChannelClickListener() {
            @Override
            public void onChannelShow(ChannelBean channelBean, int position) {
                //上报页签显示埋点数据
                reportTabShow(channelBean.getId());
            }
        });
        channelNavigatorAdapter.setOnChannelClickListener(new ChannelClickListener() {
            @Override
            public void onChannelClick(ChannelBean channel, int position) {
                viewPager.setCurrentItem(position);
                //上报页签点击埋点数据
                reportTabClick(channel.getId());
            }
        });
        indicator.setNavigator(commonNavigator);
        // Links the indicator to the pager so that swipes move the highlighted tab.
        IndicatorBinder.bind(indicator, viewPager);

        // Uses the child fragment manager, so the channel pages are owned by this fragment.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), true);
        pagerAdapter.setData(channels, rankTabKey, period);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every channel page alive once created, instead of
        // only its neighbours.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(this);

        // Starts on the navigator adapter's selected index; a pending channel selected next
        // overrides it.
        viewPager.setCurrentItem(channelNavigatorAdapter.getSelectedIndex());

        selectPendingChannel();
    }

    /**
     * 接收书城标签更多点击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleBookStoreFlowTagsMoreClickEvent(BookStoreFlowTagsMoreClickEvent event) {
        // Sticky, so an event posted before this fragment subscribed is still delivered to it.
        if (!event.isValid()) {
            return;
        }
        try {
            // The params key is read as a channel id. A non-numeric key throws
            // NumberFormatException and is caught below, leaving pendingChannelId unchanged.
            pendingChannelId = Integer.parseInt(event.getParamsKey());
            // A requested id of 6 is replaced by getDefaultTab's result, 1 or 2.
            if (pendingChannelId == 6) {
                pendingChannelId = getDefaultTab();
            }
            // If no pages exist yet, the id stays pending and bindChannels selects it after the
            // list arrives.
            if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                int position = selectPendingChannel();
                if (position >= 0) {
                    ((CategoryListFragment2) pagerAdapter.getFragment(getChildFragmentManager(), viewPager, position)).selectRankTab(rankTabKey, period);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCategoryFragmentList(CategoryRespBean respBean) {
        // A null response, or one with no tag or another tag, belongs to another requester and is
        // ignored.
        if (respBean == null || !respBean.hasTag()
                || !TAG.equals(respBean.getTag())) {
            return;
        }

        // The response code is reported before any branching, so failures are reported too.
        int code = respBean.getCode();
        StatParams params = StatParams.create();
        params.put("code", code);
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), "wkr2701", "wkr27010608", -1,
                query(), System.currentTimeMillis(), params);

        if (code == 0 && respBean.hasData()) {
            if (respBean.getData() != null) {
                // Stored first because bindChannels passes cateId to the navigator adapter.
                cateId = respBean.getData().getCate_id();
                if (respBean.getData().getCate() != null
                        && respBean.getData().getCate().size() > 0) {
                    //绑定频道
                    bindChannels(respBean.getData().getCate());
                }
            } else {
                stateView.showNoData();
            }
            // Runs after binding in this branch, including when the category list was empty and
            // nothing was bound.
            stateView.hide();
        } else {
            // A non-zero code or missing data shows the retry view; its onRetry calls
            // loadCategories again.
            stateView.showRetry();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean dataBean) {
        String pageCode = dataBean.pageCode;
        // A popup is shown only for this page's id and only while the fragment is visible, hinted
        // visible to the user and resumed.
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageId()) && isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataHelper.showPopOp(getActivity(), getPageId(), dataBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataUpdatedEvent event) {
        String pageCode = event.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageId()) && isVisible() && getUserVisibleHint() && isResumed()) {
            // Uses the same page and visibility checks as handleOpDataLoaded before refreshing.
            OpDataManager.refresh(pageCode);
        }
    }

    /**
     * A channel page's rank list failed to load (its own loading view is already hidden).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankChannelError(RankChannelFragmentErrorEvent event) {
        // The failing page handles its own view state; this host only shows a toast.
        ToastUtil.show(R.string.load_failed_retry);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // A value in the saved state under the same key takes precedence over the construction
        // argument.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("key_from_page")) {
            fromPage = arguments.getString("key_from_page");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("key_from_page")) {
            fromPage = savedInstanceState.getString("key_from_page");
        }
        return inflater.inflate(R.layout.fragment_category_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        indicator = toolbar.findViewById(R.id.wkread_indicator);
        searchIcon = toolbar.findViewById(R.id.iv_search);
        viewPager = view.findViewById(R.id.viewPager);
        stateView = view.findViewById(R.id.stateView);
        // Outside MainActivity the toolbar gets a back arrow, which finishes the host only when
        // that host is CategoryActivityV2.
        if (!"MainActivity".equals(fromPage)) {
            toolbar.setNavigationIcon(R.drawable.ic_return);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof CategoryActivityV2) {
                        getActivity().finish();
                    }
                }
            });
            // The cast throws if the indicator's parent is not a FrameLayout; the exception is
            // caught and the margin is left as it was.
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                params.setMarginStart(0);
                indicator.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The search icon is optional in the layout, so the listener is attached only if it is
        // found.
        if (null != searchIcon) {
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //上报搜索图标点击埋点数据
                    IntentUtil.openSearch(getContext());
                    StatReporter.getInstance()
                            .reportNativeClick(getExtSourceId(), getPageId(), "wkr7203", "wkr720301",
                                    -1, query(), System.currentTimeMillis(), -1, null);
                }
            });
        }

        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onRetry() {
                loadCategories();
            }

            @Override
            public void openNetworkSettings(int requestCode) {
                // getActivity() is null once the fragment has detached, so the settings screen
                // opens only while attached.
                if (getActivity() != null) {
                    IntentUtil.openNetworkSetting(getActivity(), requestCode, true);
                }
            }

            @Override
            public void onEmptyClick() {

            }
        });

        // Loads on every view creation; onHiddenChanged covers later reloads when nothing is
        // bound.
        loadCategories();

        // The observer is bound to this fragment's lifecycle. It reads channel, rank_tabkey and
        // period from the URL query, e.g. "channel=2&period=7" sets pending id 2 and period 7 and
        // leaves rankTabKey unchanged.
        SwitchFragmentBus.get().observe(this, new Observer<SwitchFragmentEvent>() {
            @Override
            public void onChanged(@Nullable SwitchFragmentEvent event) {
                // Only events tagged "category" that carry a URL are handled.
                if (event != null && event.hasUrl() && "category".equals(event.getTag())) {
                    Uri uri = Uri.parse(event.getUrl());
                    if (!StringUtils.isEmpty(uri.getQueryParameter("channel"))) {
                        pendingChannelId = Integer.parseInt(uri.getQueryParameter("channel"));
                    }
                    if (!StringUtils.isEmpty(uri.getQueryParameter("rank_tabkey"))) {
                        rankTabKey = uri.getQueryParameter("rank_tabkey");
                    }

                    if (!StringUtils.isEmpty(uri.getQueryParameter("period"))) {
                        period = Integer.parseInt(uri.getQueryParameter("period"));
                    }

                    // When pages already exist, the selection and rank tab are applied now.
                    // Otherwise they wait for bindChannels, which passes rankTabKey and period to
                    // the pager adapter.
                    if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                        int position = selectPendingChannel();
                        if (position >= 0) {
                            ((CategoryListFragment2) pagerAdapter.getFragment(getChildFragmentManager(), viewPager, position)).selectRankTab(rankTabKey, period);
                            // Reset after use, so the next URL without these parameters does not
                            // reuse them.
                            rankTabKey = "";
                            period = -1;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected String getPageId() {
        // This page id is used in every report and is compared with popup page codes in the op
        // handlers.
        return "wkr158";
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }
}
