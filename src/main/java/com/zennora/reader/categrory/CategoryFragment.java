/*
 * Shows the category page: a two-column "guess you like" grid above a tab indicator bound to a
 * pager with one page per channel. loadData starts a list request tagged with TAG, and the result
 * comes back as a CategoryRespBean event that is handled only when its tag matches. The response
 * fills the grid and builds the tabs through init. A sticky tag event can name a channel before
 * the tabs exist; it is held in pendingTagEvent and applied by selectPendingChannel once the pager
 * and channels are ready, or when the fragment is shown again. onCreateView must run before
 * onViewCreated, which binds the views that loadData and the event handlers use. Searches,
 * exposures, clicks and tab changes send stat events under this fragment's page id.
 */
package com.zennora.reader.categrory;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.adapter.ChannelNavigatorAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.categrory.adapter.CategoryPagerAdapter;
import com.zennora.reader.categrory.adapter.ChannelClickListener;
import com.zennora.reader.categrory.adapter.GuessLikeAdapter;
import com.zennora.reader.categrory.adapter.GuessLikeDecoration;
import com.zennora.reader.event.BookStoreFlowTagsMoreClickEvent;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.mvp.model.RespBean.CategoryRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.presenter.PageLoadManager;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.view.ExposureScrollListener;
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

public class CategoryFragment extends BaseFragment implements OpDataListener,
        GuessLikeAdapter.GuessLikeListener, ViewPager.OnPageChangeListener {
    /**
     * Also serves as the request tag, so list responses meant for other requesters are ignored
     * here.
     */
    private static final String TAG = CategoryFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private LinearLayout guessLikeContainer;
    private GuessLikeAdapter guessLikeAdapter;
    private WKReaderIndicator indicator;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Replaced by init; onPageSelected looks up entries by pager position, so it must match the
     * adapter's channels.
     */
    private List<ChannelBean> channels = new ArrayList();
    /**
     * Comes from the latest response and is handed to ChannelNavigatorAdapter when init builds the
     * tabs.
     */
    private int cateId;
    /**
     * Replaced by initGuessLike; the exposure callback looks up entries by adapter position.
     */
    private List<CategoryRespBean.GuessLikeBean> guessLikes = new ArrayList();
    private GuessLikeDecoration guessLikeDecoration;
    private StateView stateView;
    private String fromPage;
    /**
     * Holds a valid tag event until selectPendingChannel can apply it, then is cleared.
     */
    private BookStoreFlowTagsMoreClickEvent pendingTagEvent;
    /**
     * One instance is kept for the whole fragment so initGuessLike can remove it before adding it,
     * leaving at most one copy on the RecyclerView.
     */
    private ExposureScrollListener scrollListener;

    public CategoryFragment() {
        // Each exposed grid item reports a show stat for its category id.
        this.scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
            @Override
            public void onItemExposed(int position) {
                if (CategoryFragment.this.guessLikes != null && CategoryFragment.this.guessLikes.get(position) != null && CategoryFragment.this.guessLikes.get(position).getCate() != null) {
                    CategoryFragment.this.reportGuessLikeStat(false, CategoryFragment.this.guessLikes.get(position).getCate().getCate_id());
                }
            }
        });
    }

    @Override
    protected boolean isPageStatEnabled() {
        return true;
    }

    @Override
    protected String getPageId() {
        return "wkr158";
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    private void loadData() {
        // The loading state is either shown after the configured delay or at once, and a stat
        // event is sent before the request starts.
        if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
            this.stateView.showLoadingDelayed(GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
        } else {
            this.stateView.showLoading();
        }
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), "wkr2701",
                "wkr27010607", -1, query(), System.currentTimeMillis(), null);
        // The result arrives later as a CategoryRespBean event, which handleCategoryFragmentList
        // matches by this tag.
        PageLoadManager.getInstance().loadCategoryList(TAG);
    }

    /**
     * The origin page goes into the arguments under "key_from_page" and is read back in
     * onCreateView; only "MainActivity" makes the fragment show its own toolbar.
     */
    public static CategoryFragment newInstance(@NonNull String fromPage) {
        Bundle bundle = new Bundle();
        bundle.putString("key_from_page", fromPage);
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    /**
     * isClick true reports a click and false reports a show. Both use the same event ids, so only the
     * event type tells them apart.
     */
    private void reportGuessLikeStat(boolean isClick, int categoryId) {
        try {
            JSONObject ext = new JSONObject();
            ext.put("categoryid", categoryId);
            if (isClick) {
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr15802", "wkr1580102", -1, query(), System.currentTimeMillis(), -1, ext);
            } else {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr15802", "wkr1580102", -1, query(), System.currentTimeMillis(), -1, ext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPageSelected, so it reports every page change, including changes made through
     * setCurrentItem after the listener is set.
     */
    private void reportTabClick(int channelId) {
        try {
            JSONObject ext = new JSONObject();
            ext.put("clicktab", channelId);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr15803", "wkr1580103", -1, query(), System.currentTimeMillis(), -1, ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Can run once per successful response, so every step either replaces or first removes what an
     * earlier call added.
     */
    private void initGuessLike(List<CategoryRespBean.GuessLikeBean> list) {
        this.guessLikes = list;
        if (this.guessLikeDecoration != null) {
            // Removing the old decoration first keeps item spacing from stacking up on repeated
            // responses.
            this.recyclerView.removeItemDecoration(this.guessLikeDecoration);
        }
        this.guessLikeDecoration = new GuessLikeDecoration();
        this.recyclerView.addItemDecoration(this.guessLikeDecoration);
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(WKRApplication.getInstance(), 2);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setAutoMeasureEnabled(true);
        this.guessLikeAdapter = new GuessLikeAdapter(getContext());
        this.guessLikeAdapter.setListener(this);
        // Remove-then-add keeps one scroll listener, so each exposure is reported only once per
        // scroll event.
        this.recyclerView.removeOnScrollListener(this.scrollListener);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        this.recyclerView.setAdapter(this.guessLikeAdapter);
        // An empty or null list leaves the new adapter without data.
        if (this.guessLikes != null && !this.guessLikes.isEmpty()) {
            this.guessLikeAdapter.setData(this.guessLikes);
        }
    }

    private void updateStatusBar(boolean visible) {
        // Does nothing unless the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            // Shown: user type 2 gets red_main, and other types get gray_f4 with the second
            // argument true. Hidden: the bar always goes back to red_main.
            if (visible) {
                if (WKRApplication.getInstance().getUserType() == 2) {
                    ((MainActivity) getActivity()).setStatusBarColor(R.color.red_main, false);
                } else {
                    ((MainActivity) getActivity()).setStatusBarColor(R.color.gray_f4, true);
                }
            } else {
                ((MainActivity) getActivity()).setStatusBarColor(R.color.red_main, false);
            }
        }
    }

    @Override
    public void onGuessLikeItemClick(CategoryRespBean.GuessLikeCateBean guessLikeCateBean, int position) {
        int subCateId;
        if (guessLikeCateBean == null) {
            return;
        }
        int cateId = guessLikeCateBean.getCate_id();
        // A level 2 item opens under its parent. For example, cate_id 15 with parent_id 3 opens
        // category 3 with sub-category 15, while any other level opens its own cate_id with -1 as
        // the sub-category.
        if (guessLikeCateBean.getLevel() == 2) {
            cateId = guessLikeCateBean.getParent_id();
            subCateId = guessLikeCateBean.getCate_id();
        } else {
            subCateId = -1;
        }
        IntentUtil.openCategoryDetail(getActivity(), guessLikeCateBean.getName(), cateId, subCateId, guessLikeCateBean.getType(), false, guessLikeCateBean.getChannelId());
        // The stat always carries the item's own cate_id, not the parent used for navigation.
        reportGuessLikeStat(true, guessLikeCateBean.getCate_id());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the list is requested only if no channel pages exist yet and the
        // network is up; any pending tag event is then applied.
        if (!hidden) {
            updateStatusBar(true);
            if ((this.pagerAdapter == null || this.pagerAdapter.getCount() <= 0) && NetworkUtils.isNetworkAvailable(getContext())) {
                loadData();
            }
            selectPendingChannel();
            return;
        }
        updateStatusBar(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Assumes position is inside channels, which holds while channels is the list given to
        // pagerAdapter.
        if (this.channels != null && this.channels.get(position) != null) {
            reportTabClick(this.channels.get(position).getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment leaves the status bar to whichever page is showing.
        if (!isHidden()) {
            updateStatusBar(true);
        }
    }

    // Switches to the channel named by a pending tag event, or to the first one if none matches
    private void selectPendingChannel() {
        // If the pager, the adapter or the channels are not ready yet, the event is kept for a
        // later call from init or onHiddenChanged.
        if (this.pendingTagEvent != null && this.viewPager != null && this.pagerAdapter != null) {
            if (this.channels != null && this.channels.size() > 0 && this.pendingTagEvent.isValid()) {
                int i = 0;
                // Finds the first channel that the event claims. For channel ids [4, 7, 9] and an
                // event matching 7, i ends at 1; if no id matches, i falls back to 0.
                while (true) {
                    if (i < this.channels.size()) {
                        int id = this.channels.get(i).getId();
                        LogUtil.d("catlog", "id = " + id
                                + " paramsKey: " + this.pendingTagEvent.getParamsKey());
                        if (this.pendingTagEvent.isCurrentChannel(id)) {
                            break;
                        }
                        i++;
                    } else {
                        i = 0;
                        break;
                    }
                }
                // Jumps without animation and, through onPageSelected, reports a tab click for the
                // chosen channel.
                this.viewPager.setCurrentItem(i, false);
                this.pendingTagEvent = null;
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // A value in the saved state overrides the one from the arguments.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("key_from_page")) {
            this.fromPage = arguments.getString("key_from_page");
        }
        if (bundle != null && bundle.containsKey("key_from_page")) {
            this.fromPage = bundle.getString("key_from_page");
        }
        return layoutInflater.inflate(R.layout.fragment_category, viewGroup, false);
    }

    /**
     * Being sticky, an event posted before this fragment subscribed is still delivered. Only valid
     * events are kept, and a newer one replaces an older one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleBookStoreFlowTagsMoreClickEvent(BookStoreFlowTagsMoreClickEvent bookStoreFlowTagsMoreClickEvent) {
        if (!bookStoreFlowTagsMoreClickEvent.isValid()) {
            return;
        }
        this.pendingTagEvent = bookStoreFlowTagsMoreClickEvent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCategoryFragmentList(CategoryRespBean categoryRespBean) {
        // Responses with no tag or another tag are dropped before any stat or view change.
        if (categoryRespBean != null && categoryRespBean.hasTag() && TAG.equals(categoryRespBean.getTag())) {
            StatParams params = StatParams.create();
            params.put("code", categoryRespBean.getCode());
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), "wkr2701",
                    "wkr27010608", -1, query(), System.currentTimeMillis(), params);
            // Success needs code 0 with data. Code 0 with data whose body is null shows the
            // no-data state, and any other outcome shows retry.
            if (categoryRespBean.getCode() == 0 && categoryRespBean.hasData()) {
                if (categoryRespBean.getData() != null) {
                    if (categoryRespBean.getData().getLike() != null && categoryRespBean.getData().getLike().getList() != null && categoryRespBean.getData().getLike().getList().size() > 0) {
                        // The guess-like block shows only for a non-empty list.
                        this.guessLikeContainer.setVisibility(View.VISIBLE);
                        initGuessLike(categoryRespBean.getData().getLike().getList());
                    } else {
                        this.guessLikeContainer.setVisibility(View.GONE);
                    }
                    // Must be set before init, which passes it to the navigator adapter.
                    this.cateId = categoryRespBean.getData().getCate_id();
                    // An empty channel list leaves the old tabs in place, and the state view is
                    // still hidden below.
                    if (categoryRespBean.getData().getCate() != null && categoryRespBean.getData().getCate().size() > 0) {
                        init(categoryRespBean.getData().getCate());
                    }
                } else {
                    this.stateView.showNoData();
                    return;
                }
                this.stateView.hide();
            } else {
                this.stateView.showRetry();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean dataBean) {
        String pageCode = dataBean.pageCode;
        // A pop is shown only for this page's code while the fragment is visible, visible to the
        // user and resumed.
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageId()) && isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataHelper.showPopOp(getActivity(), getPageId(), dataBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataUpdatedEvent opDataUpdatedEvent) {
        String pageCode = opDataUpdatedEvent.pageCode;
        // Uses the same page and visibility checks as handleOpDataLoaded before refreshing the op
        // data for this page.
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageId()) && isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataManager.refresh(pageCode);
        }
    }

    /**
     * Rebuilds the navigator, indicator and pager from the given channels, then selects the
     * adapter's chosen tab and lets any pending tag event override it.
     */
    public void init(List<ChannelBean> list) {
        this.channels = list;
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.5f);
        commonNavigator.setIndicatorOnTop(true);
        ChannelNavigatorAdapter channelNavigatorAdapter = new ChannelNavigatorAdapter(this.channels, this.cateId);
        commonNavigator.setAdapter(channelNavigatorAdapter);
        channelNavigatorAdapter.setOnChannelClickListener(new ChannelClickListener() {
            @Override
            public void onChannelClick(ChannelBean channelBean, int position) {
                // A tab tap only moves the pager; the stat is sent by onPageSelected.
                CategoryFragment.this.viewPager.setCurrentItem(position);
            }
        });
        this.indicator.setNavigator(commonNavigator);
        IndicatorBinder.bind(this.indicator, this.viewPager);
        // Channel pages are nested fragments, so they are managed by the child fragment manager.
        this.pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), false);
        this.pagerAdapter.setChannels(this.channels);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Setting the limit to the page count keeps every channel page alive once created, so
        // switching tabs does not recreate them.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
        this.viewPager.setOnPageChangeListener(this);
        // Runs after the listener is set, so a non-zero starting index reports a tab click.
        this.viewPager.setCurrentItem(channelNavigatorAdapter.getSelectedIndex());
        // Runs last so a pending event wins over the default selection.
        selectPendingChannel();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        View toolbar = view.findViewById(R.id.fl_toolbar);
        TextView textView = toolbar.findViewById(R.id.tv_toolbar);
        ImageView imageView = toolbar.findViewById(R.id.iv_search);
        // The fragment's own toolbar shows only when opened from MainActivity. For user type 2 it
        // gets a red background with white text and icon.
        if ("MainActivity".equals(this.fromPage)) {
            toolbar.setVisibility(View.VISIBLE);
            if (WKRApplication.getInstance().getUserType() == 2) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.red_main));
                textView.setTextColor(getResources().getColor(R.color.white_main));
                imageView.setColorFilter(getResources().getColor(R.color.white_main));
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // These views must be bound before loadData below, since loadData and the event handlers
        // use them directly.
        this.stateView = view.findViewById(R.id.stateView);
        this.guessLikeContainer = view.findViewById(R.id.ll_guess_like_container);
        this.indicator = view.findViewById(R.id.wkread_indicator);
        this.viewPager = view.findViewById(R.id.viewPager);
        this.recyclerView = view.findViewById(R.id.recycleView);
        ((ImageView) view.findViewById(R.id.iv_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.openSearch(CategoryFragment.this.getContext());
                // Each search tap opens search and sends a click stat with no extra data.
                StatReporter.getInstance().reportNativeClick(CategoryFragment.this.getExtSourceId(), CategoryFragment.this.getPageId(),
                        "wkr15801", "wkr1580101", -1, CategoryFragment.this.query(), System.currentTimeMillis(), -1, null);
            }
        });
        this.stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void openNetworkSettings(int requestCode) {
                // Does nothing once the fragment is detached from its activity.
                if (CategoryFragment.this.getActivity() != null) {
                    IntentUtil.openNetworkSetting(CategoryFragment.this.getActivity(), requestCode, true);
                }
            }

            @Override
            public void onEmptyClick() {
            }

            @Override
            public void onRetry() {
                // Retry runs the whole load again, including its loading state and stat event.
                CategoryFragment.this.loadData();
            }
        });
        // First load; later loads come only from retry or from onHiddenChanged while no channel
        // pages exist.
        loadData();
    }
}
