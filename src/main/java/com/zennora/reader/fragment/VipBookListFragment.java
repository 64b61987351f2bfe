/*
 * Shows one channel's VIP book list in a six-column grid with pull-to-refresh and paged loading,
 * and reports clicks and exposures for it. Pages are requested through BookRepository, and results
 * come back on the main thread as EventBus events; only events carrying this fragment's tag are
 * used. handleBookStoreListResponse fills the shared items list, which the adapter, the exposure
 * tracker, the grid decoration and the indicator logic all index by position. Timer events add
 * wrapped sections to countDownItems, and the fragment, acting as its own Runnable, then ticks
 * them once a second until resetCountDown stops it. A sticky indicator bar mirrors the menu
 * entries of the last section clicked in the adapter, and it appears once that section scrolls
 * above the first visible row.
 */
package com.zennora.reader.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.adapter.BookStoreAdapter;
import com.zennora.reader.adapter.GridSpacingDecoration;
import com.zennora.reader.bean.ExtParamsBen;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.VipBookListRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.BookListConverter;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.loadinghelper.LoadingHelper;
import com.zennora.reader.view.loadinghelper.callback.LoadingHelperCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being its own Runnable lets the countdown post and cancel a single callback object on the
 * handler.
 */
public class VipBookListFragment extends BaseFragment implements StateView.StateListener, Runnable, ExpandBannerView.BannerStateListener, BookStoreAdapter.OnBookStoreActionListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener, LoadingHelperCallback {
    /**
     * 书城频道id
     */
    private String channel;
    /**
     * Read from the arguments in onCreateView. The value "3" makes every return to visibility
     * reload the list, and the value is sent as "abid" in click stats.
     */
    private String abId;
    /**
     * Holds the page number returned by the last successful response and is passed unchanged to
     * the next load-more request. Refresh and retry reset it to 0, and it is saved in
     * onSaveInstanceState.
     */
    private int page;

    private BookStoreAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * This same list object is handed to the adapter, so the adapter positions, exposure
     * positions, decoration positions and indexOf lookups all refer to it. It stays null until the
     * first response arrives.
     */
    private List<BookStoreItem> items;
    /**
     * Holds the wrappers registered by timer events, each added once; updateCountDown decrements
     * them and resetCountDown empties the list.
     */
    private List<NodeDataWraper> countDownItems;

    private SmartRefreshLayout refreshLayout;
    private StateView stateView;
    private RecyclerView recyclerView;
    private LoadingHelper loadingHelper;
    private FrameLayout indicatorGroup;
    private LinearLayout indicatorLayout;

    /**
     * Responses and timer events whose tag differs are ignored. onCreateView appends the channel,
     * so fragments for different channels do not take each other's results.
     */
    private String tag = VipBookListFragment.class.getSimpleName();
    private Handler handler;

    /**
     * Keeps handleCountDownTimerEvent from posting a second tick loop while one is already
     * running.
     */
    private boolean countDownRunning = false;

    /**
     * Set by the adapter's VIP click callback; its list entries supply the indicator labels and
     * its row position decides when the bar shows.
     */
    private VipBookListRespBean.DataBean stickyData;//需要悬浮的的书单数据

    /**
     * Turns each exposed position into a report chosen by the item's view type. Each branch checks
     * the runtime class before casting, so an item whose class does not match its type is skipped.
     * Styles 8, 9 and 10 all go to reportFeedBookClick.
     */
    private ExposureScrollListener exposureTracker = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            // Positions outside the current list, for example after a refresh has cleared it, are
            // ignored.
            if (null != items && position >= 0 && position < items.size()) {
                if (items.get(position) == null) {
                    return;
                }
                int style = items.get(position).getItemViewType();
                if (style == 2 && items.get(position) instanceof VipBookListRespBean.DataBean) {
                    VipBookListRespBean.DataBean data = (VipBookListRespBean.DataBean) items.get(position);
                    reportMenuSectionShow(data);
                } else if (style == 999 && items.get(position) instanceof NodeDataWraper) {
                    NodeDataWraper nodeDataWraper = (NodeDataWraper) items.get(position);
                    if (nodeDataWraper.getData() instanceof VipBookListRespBean.DataBean) {
                        VipBookListRespBean.DataBean data = (VipBookListRespBean.DataBean) nodeDataWraper.getData();
                        reportDataClick(data);
                    }
                } else if ((style == 4 || style == 3) && items.get(position) instanceof VipBookListRespBean.ListBean) {
                    VipBookListRespBean.ListBean bookItem = (VipBookListRespBean.ListBean) items.get(position);
                    reportBookClick(bookItem);
                } else if (style == 5 && items.get(position) instanceof VipBookListRespBean.ListBean) {
                    VipBookListRespBean.ListBean cateInfo = (VipBookListRespBean.ListBean) items.get(position);
                    reportCateClick(cateInfo);
                } else if (style == 998 && items.get(position) instanceof NodeDataWraper) {
                    NodeDataWraper nodeDataWraper = (NodeDataWraper) items.get(position);
                    if (nodeDataWraper.getData() instanceof VipBookListRespBean.DataBean) {
                        VipBookListRespBean.DataBean data = (VipBookListRespBean.DataBean) nodeDataWraper.getData();
                        reportSectionShow(data);
                    }
                } else if (style == 6 && items.get(position) instanceof VipBookListRespBean.ListBean) {
                    VipBookListRespBean.ListBean topicInfo = (VipBookListRespBean.ListBean) items.get(position);
                    reportTopicClick(topicInfo);
                } else if (style == 10 && items.get(position) instanceof VipBookListRespBean.ListBean) {
                    VipBookListRespBean.ListBean feedBookInfo = (VipBookListRespBean.ListBean) items.get(position);
                    reportFeedBookClick(feedBookInfo);
                } else if (style == 9 && items.get(position) instanceof VipBookListRespBean.ListBean) {
                    VipBookListRespBean.ListBean feedBookInfo = (VipBookListRespBean.ListBean) items.get(position);
                    reportFeedBookClick(feedBookInfo);
                } else if (style == 8 && items.get(position) instanceof VipBookListRespBean.ListBean) {
                    VipBookListRespBean.ListBean feedBookInfo = (VipBookListRespBean.ListBean) items.get(position);
                    reportFeedBookClick(feedBookInfo);
                } else if (style == 11) {
                    // vip 卡片
                    reportVipCardClick();
                }
            }
        }
    });

    /**
     * An empty abId is stored as "", and onCreateView reads both values back from the
     * "params_list_key" and "params_abid" keys.
     */
    public static VipBookListFragment newInstance(String channel, String abId) {
        if (StringUtils.isEmpty(abId)) {
            abId = "";
        }
        Bundle bundle = new Bundle();
        bundle.putString("params_list_key", channel);
        bundle.putString("params_abid", abId);
        VipBookListFragment f = new VipBookListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected String getStatPrefix() {
        // With channel "7" this gives "wkr94_7", and with no channel "wkr94_". Section codes
        // append "01" and a section key to it.
        return "wkr94_" + (StringUtils.isEmpty(channel) ? "" : channel);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * Becoming visible reloads when there is nothing shown or when abId is "3", and then rebinds
     * the indicator bar. Becoming hidden only ends any running refresh animation.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            if (items == null || items.isEmpty() || isAbIdThree()) {
                if (items == null || items.isEmpty()) {
                    // Nothing is shown yet, so the loading state covers the list until the
                    // response arrives.
                    stateView.showLoading();
                } else {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        // The old content stays on screen while it reloads, so the list is moved
                        // to the top first.
                        recyclerView.scrollToPosition(0);
                    }
                }
                // onRefresh clears the timers and requests page 0, so page is reset here as well.
                page = 0;
                onRefresh(null);
            }
            // Runs on every show; with no stickyData, bindIndicators hides the bar.
            bindIndicators(stickyData);
        } else {
            refreshLayout.finishRefresh();
        }
    }

    private boolean isAbIdThree() {
        return "3".equals(abId);
    }

    @Override
    public boolean isActive() {
        // True only while the activity is alive, the fragment is attached and it is visible to the
        // user. canExpand uses this to gate banner expansion.
        return !(getActivity() == null || getActivity().isFinishing() || isDetached()) && visibleToUser;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.recycleView);
        stateView = view.findViewById(R.id.stateView);

        indicatorGroup = view.findViewById(R.id.fl_indicator_group);
        indicatorLayout = view.findViewById(R.id.ll_indicators);
        // The bar starts hidden; only updateIndicatorVisibility and bindIndicators change it
        // later.
        indicatorGroup.setVisibility(View.GONE);

        initViews();
    }

    private void initViews() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);

        stateView.setStateListener(this);
        // The layout manager is also kept in a field, because updateIndicatorVisibility asks it
        // for the first visible position.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false));
        // With no animator, the per-second notifyItemChanged calls from the countdown redraw rows
        // without change animations.
        recyclerView.setItemAnimator(null);
        // Spacing is 10dp and 16dp. getItemPosition tells the decoration an item's position within
        // its row, but only for view types 3 and 5; every other item gets 0.
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), DensityUtil.dp2px(10.0F), DensityUtil.dp2px(16.0F)) {
            @Override
            protected int getItemPosition(int position) {
                if (items.get(position) instanceof VipBookListRespBean.ListBean) {
                    VipBookListRespBean.ListBean lItem = (VipBookListRespBean.ListBean) items.get(position);
                    if (lItem.getView_type() == 3 || lItem.getView_type() == 5) {
                        return lItem.getPosition();
                    }
                }
                return 0;
            }
        });
        adapter = new BookStoreAdapter(getContext(), items);
        // The loading helper wraps the adapter and calls onLoadMore when more pages are wanted;
        // setHasMore decides whether it will.
        loadingHelper = new LoadingHelper(recyclerView, adapter, this);
        // When the view is recreated while items survive from an earlier view, load-more is
        // allowed again and the data is rebound at the end of this method.
        if (items != null && !items.isEmpty()) {
            loadingHelper.setHasMore(true);
        }

        recyclerView.addOnScrollListener(exposureTracker);
        adapter.setBannerStateListener(this);
        adapter.setListener(this);
        adapter.setVipClickListener(new BookStoreAdapter.OnVipBookClickListener() {
            @Override
            public void onVipBookClick(VipBookListRespBean.DataBean dataBean) {
                // The section is remembered, its labels are bound, and visibility is checked at
                // once so the bar can show without waiting for a scroll.
                stickyData = dataBean;
                bindIndicators(stickyData);
                updateIndicatorVisibility();
            }
        });
        // Both scroll callbacks recompute the bar's visibility, so it follows the list as it
        // moves.
        loadingHelper.setScrollListener(new LoadingHelper.LoadingScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateIndicatorVisibility();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateIndicatorVisibility();
            }
        });

        if (items != null && !items.isEmpty()) {
            stateView.hide();
            adapter.setItems(items);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved values. onCreateView later rereads channel and abId from the
        // arguments, so the restored page is what this mainly keeps.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (savedInstanceState.containsKey("params_list_key")) {
                this.channel = savedInstanceState.getString("params_list_key");
            }
            if (savedInstanceState.containsKey("params_abid")) {
                this.abId = savedInstanceState.getString("params_abid");
            }
            if (savedInstanceState.containsKey("page")) {
                this.page = savedInstanceState.getInt("page");
            }
        }
        // The Handler binds to the thread running onCreate, so the countdown ticks run on that
        // thread as well.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        channel = getArguments().getString("params_list_key");
        abId = getArguments().getString("params_abid");
        if (!StringUtils.isEmpty(channel)) {
            // With channel "7" the tag becomes "VipBookListFragment7".
            tag = VipBookListFragment.class.getSimpleName() + channel;
        }
        return inflater.inflate(R.layout.fragment_vip_book_list_layout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes any pending tick so that no tick runs after detach.
        resetCountDown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The channel is saved only when it is present; abId is not written here.
        outState.putInt("page", page);
        if (!StringUtils.isEmpty(channel)) {
            outState.putString("params_list_key", channel);
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        resetCountDown();
        page = 0;
        requestBookList(0);
    }

    private void requestBookList(int page) {
        // The request returns nothing. Its result arrives later through
        // handleBookStoreListResponse and is matched there by tag.
        BookRepository.getInstance().fetchVipBookList(tag, channel, page, page == 0 ? 0 : 10000);
    }

    @Override
    public void onMoreClick(VipBookListRespBean.DataBean data) {
        if (data == null || ClickUtils.isFastClick()) {
            return;
        }
        if (!StringUtils.isEmpty(data.getView_route())) {
            IntentUtil.openSectionList(getContext(), "list", data.getView_route(), data.getTitle(), data.getKey(), abId, channel);
        } else if (!StringUtils.isEmpty(data.getCustom_action())) {
            IntentUtil.openUrl(getActivity(), data.getCustom_action());
        }
        // For example, prefix "wkr94_7" and section key "k1" give "wkr94_701k1". It is set as the
        // source item code before the click is reported.
        String sectionCode = getStatPrefix() + "01" + data.getSectionKey();
        StatReporter.getInstance().setFromItemCode(sectionCode);
        String link = StringUtils.isEmpty(data.getView_route()) ? data.getCustom_action() : data.getView_route();
        // A moduleDataId of -1 makes the block id the section code plus "01".
        reportClick(sectionCode, data.getSectionKey(), data.getView_type(), data.getTitle(), data.getHas_more_btn(), -1, -1, link, -1);
    }

    @Override
    public void onBookClick(VipBookListRespBean.ListBean bookItem, BookInfoBean bookInfo) {
        if (bookItem == null || bookInfo == null || ClickUtils.isFastClick()) {
            return;
        }
        IntentUtil.openBookDetail(getContext(), bookInfo.getId(), bookInfo.getName());
        String sectionCode = getStatPrefix() + "01" + bookItem.getSectionKey();
        StatReporter.getInstance().setFromItemCode(sectionCode);
        // The book id is passed as moduleDataId, so a non-negative id leaves the block id empty.
        reportClick(sectionCode, bookItem.getSectionKey(), bookItem.getView_type(), null, -1, -1, bookItem.getPosition(), null, bookInfo.getId());
    }

    @Override
    public void onBannerShow(int position, VipBookListRespBean.DataBean data, BannerInfoBean bannerInfo) {
        if (data == null || bannerInfo == null || ClickUtils.isFastClick() || TextUtils.isEmpty(bannerInfo.getUrl())) {
            return;
        }
        // Uri.decode turns percent-escapes back into characters before the URL is opened and
        // reported.
        String decodeUrl = Uri.decode(bannerInfo.getUrl());
        if (TextUtils.isEmpty(decodeUrl)) {
            return;
        }
        IntentUtil.openUrl(getActivity(), decodeUrl);
        String sectionCode = getStatPrefix() + "01" + data.getSectionKey();
        StatReporter.getInstance().setFromItemCode(sectionCode);
        reportClick(sectionCode, data.getSectionKey(), data.getView_type(), null, 0, 0, position, decodeUrl, bannerInfo.getBookid());
    }

    @Override
    public void onBannerClick(int position, VipBookListRespBean.DataBean data, BannerInfoBean bannerInfo) {
        if (data == null || bannerInfo == null) {
            return;
        }
        String sectionCode = getStatPrefix() + "01" + data.getSectionKey();
        String decodeUrl = Uri.decode(bannerInfo.getUrl());
        reportEvent(sectionCode, data.getSectionKey(), data.getView_type(), null, -1, -1, position, decodeUrl, bannerInfo.getBookid());
    }

    @Override
    public void onCateClick(VipBookListRespBean.ListBean cateItem, VipBookListRespBean.CateBean cateInfo) {
        if (cateItem == null || cateInfo == null || StringUtils.isEmpty(cateInfo.getUrl()) || ClickUtils.isFastClick()) {
            return;
        }
        IntentUtil.openUrl(getActivity(), cateInfo.getUrl());

        String sectionCode = getStatPrefix() + "01" + cateItem.getSectionKey();
        StatReporter.getInstance().setFromItemCode(sectionCode);
        reportClick(sectionCode, cateItem.getSectionKey(), cateItem.getView_type(), null, -1, -1, cateItem.getPosition(), cateInfo.getUrl(), -1);
    }

    @Override
    public void onMenuClick(VipBookListRespBean.DataBean bookList, VipBookListRespBean.MenuInfoBean menuInfo, int position) {
        if (bookList == null || menuInfo == null || StringUtils.isEmpty(menuInfo.getUrl()) || ClickUtils.isFastClick()) {
            return;
        }
        IntentUtil.openUrl(getActivity(), menuInfo.getUrl());
        String sectionCode = getStatPrefix() + "01" + bookList.getSectionKey();
        StatReporter.getInstance().setFromItemCode(sectionCode);
        reportClick(sectionCode, bookList.getSectionKey(), bookList.getView_type(), null, -1, -1, position, menuInfo.getUrl(), -1);
    }

    @Override
    public void onRetry() {
        // Same reset as onRefresh, but the loading view is shown first.
        resetCountDown();
        stateView.showLoading();
        page = 0;
        requestBookList(0);
    }

    @Override
    public void onExpandStart() {

    }

    @Override
    public void onCollapseEnd() {

    }

    @Override
    public void onStateIdle() {
    }

    @Override
    public boolean canExpand() {
        return isActive();
    }

    @Override
    public void onLoadMore() {
        requestBookList(page);
    }

    @Override
    public void run() {
        if (!countDownRunning || countDownItems == null || countDownItems.isEmpty() || items == null || items.isEmpty()) {
            resetCountDown();
            return;
        }
        updateCountDown();
        handler.postDelayed(this, 1000);
    }

    /**
     * 接收请求结果
     *
     * @param response
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookStoreListResponse(VipBookListRespBean response) {
        // Responses are ignored while detached, before the view exists, or when they are tagged
        // for another fragment.
        if (isDetached() || !viewInitialized || !tag.equals(response.getTag())) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // The refresh animation ends whatever the outcome.
        refreshLayout.finishRefresh();
        // A refresh response replaces the old content. If the refresh fails after this clear, the
        // empty list leads to the retry view below.
        if (response.isRefresh() && items != null && !items.isEmpty()) {
            items.clear();
            loadingHelper.setHasMore(true);
        }
        if (response.getCode() == 0) {
            if (response.hasData() && !response.getData().isEmpty()) {
                // The server's page number is kept for the next load-more request.
                page = response.getData().getPage();
                List<BookStoreItem> libModels = BookListConverter.convert(tag, response.getData().getList());
                loadingHelper.setHasMore(true);
                if (items.isEmpty()) {
                    // The VIP card is added only with the first page, when the VIP feature is open
                    // and the user's is_vip is not 1. It goes in at index 0 with view type 11,
                    // which is where handleVipStateChangedEvent looks for it.
                    if (UserManager.getUserAccount().isVipOpen() && response.getData().getVip_info() != null && response.getData().getVip_info().getIs_vip() != 1) {
                        VipBookListRespBean.VipCardInfoBean vipCardInfo = new VipBookListRespBean.VipCardInfoBean();
                        vipCardInfo.setVip_info(response.getData().getVip_info());
                        vipCardInfo.setVip_slogan(response.getData().getVip_slogan());
                        NodeDataWraper data = new NodeDataWraper(vipCardInfo);
                        data.setItemViewType(11);
                        libModels.add(0, data);
                    }
                    items.addAll(libModels);
                    adapter.setItems(items);
                    // Exposure is checked right away, because no scroll has happened yet to
                    // trigger it.
                    exposureTracker.checkExposure(recyclerView);
                } else {
                    // For example, with 20 items shown and 10 new ones, this notifies an insertion
                    // of 10 rows starting at position 20.
                    int lastItemCount = items.size();
                    items.addAll(libModels);
                    adapter.notifyItemRangeInserted(lastItemCount, libModels.size());
                }
                loadingHelper.setLoadSuccess(true);
                stateView.hide();
            } else {
                // An empty page shows the no-data view if nothing is displayed; otherwise it only
                // stops further load-more.
                if (items.isEmpty()) {
                    adapter.setItems(items);
                    stateView.showNoData();
                } else {
                    loadingHelper.setHasMore(false);
                }
            }
        } else {
            // On an error code, an empty list shows the retry view. Otherwise the load is marked
            // failed while more pages stay allowed.
            if (items.isEmpty()) {
                adapter.setItems(items);
                stateView.showRetry();
            } else {
                loadingHelper.setHasMore(true);
                loadingHelper.setLoadSuccess(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCountDownTimerEvent(NodeDataWraper<VipBookListRespBean.DataBean> timerEvent) {
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || !viewInitialized || !tag.equals(timerEvent.getTag()) || timerEvent.getData() == null) {
            return;
        }
        if (!(timerEvent.getData() instanceof VipBookListRespBean.DataBean)) {
            return;
        }
        if (countDownItems == null) {
            countDownItems = new ArrayList<>();
        }
        // contains uses equals, so a repeated event for the same wrapper is not added twice.
        if (!countDownItems.contains(timerEvent)) {
            countDownItems.add(timerEvent);
        }
        if (!countDownRunning) {
            handler.postDelayed(this, 1000);
            countDownRunning = true;
        }
    }

    /**
     * recyclerView 可见性改变时，是否显示吸顶区域
     */
    private void updateIndicatorVisibility() {
        if (stickyData == null || adapter == null || items == null) {
            return;
        }
        int currentPosition = items.indexOf(stickyData);
        // The section is no longer in the list, for example after a refresh, so the bar is left as
        // it is.
        if (currentPosition < 0) {
            return;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition > currentPosition && indicatorGroup.getVisibility() == View.GONE) {
            indicatorGroup.setVisibility(View.VISIBLE);
            //每次曝光重新上报
            reportMenuExposure(stickyData);
        } else if (firstVisiblePosition <= currentPosition && indicatorGroup.getVisibility() == View.VISIBLE) {
            indicatorGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定指示器
     *
     * @param bookList 需要包含menu_info数据
     */
    private void bindIndicators(VipBookListRespBean.DataBean bookList) {
        if (adapter == null || bookList == null || bookList.getList() == null || bookList.getList().isEmpty()) {
            indicatorGroup.setVisibility(View.GONE);
            return;
        }
        List<VipBookListRespBean.ListBean> menus = bookList.getList();
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View view = indicatorLayout.getChildAt(i);
            if (!(view instanceof TextView)) {
                continue;
            }
            TextView textView = (TextView) view;
            if (i < menus.size()) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
                continue;
            }
            if (menus.get(i) == null || menus.get(i).getMenu() == null) {
                textView.setVisibility(View.GONE);
                continue;
            }
            VipBookListRespBean.ListBean item = menus.get(i);
            textView.setText(item.getMenu().getName());
            textView.setOnClickListener(new ClickListener<VipBookListRespBean.ListBean>(item) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // The index is looked up when the click happens. reportMenuClick both opens
                    // the menu URL and reports the click.
                    reportMenuClick(bookList, value.getMenu(), menus.indexOf(value));
                }
            });
        }
    }

    /**
     * Carries a value into an anonymous subclass's onClick; the base onClick does nothing, so
     * subclasses add the behavior.
     */
    private class ClickListener<T> implements View.OnClickListener {
        protected final T value;

        public ClickListener(T value) {
            this.value = value;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * 更新计时器
     */
    private void updateCountDown() {
        for (int i = 0; i < countDownItems.size(); i++) {
            NodeDataWraper data = countDownItems.get(i);
            if (data.getData() == null) {
                continue;
            }
            if (!(data.getData() instanceof VipBookListRespBean.DataBean)) {
                continue;
            }
            VipBookListRespBean.DataBean lapse = (VipBookListRespBean.DataBean) data.getData();
            long time = lapse.getTime_left();
            time -= 1000;
            lapse.setTime_left(time);
            if (visibleToUser) {
                int position = items.indexOf(data);
                if (position >= 0) {
                    // The wrapper is passed as the payload, so the adapter can update just the
                    // countdown part of the row.
                    adapter.notifyItemChanged(position, data);
                }
                if (time <= 0) {
                    countDownItems.remove(i);
                    // Stepping back one keeps the loop from skipping the element that moved into
                    // the removed slot.
                    i--;
                }
            }
        }
    }

    private void resetCountDown() {
        countDownRunning = false;
        // Passing null removes every pending callback and message on this handler, including the
        // next tick.
        handler.removeCallbacksAndMessages(null);
        if (countDownItems != null && !countDownItems.isEmpty()) {
            countDownItems.clear();
        }
    }

    @Override
    public void onTopicClick(VipBookListRespBean.ListBean feedItem, VipBookListRespBean.TopicInfoBean topicInfo) {
        if (feedItem == null || topicInfo == null || StringUtils.isEmpty(topicInfo.getUrl()) || ClickUtils.isFastClick()) {
            return;
        }
        IntentUtil.openUrl(getActivity(), topicInfo.getUrl());

        String sectionCode = getStatPrefix() + "01" + feedItem.getSectionKey();
        StatReporter.getInstance().setFromItemCode(sectionCode);
        reportClick(sectionCode, feedItem.getSectionKey(), feedItem.getView_type(), null, -1, -1, feedItem.getPosition(), topicInfo.getUrl(), -1);
    }

    @Override
    public void openNetworkSettings(int bookId) {
        if (getActivity() != null) {
            IntentUtil.openNetworkSetting(getActivity(), bookId, true);
        }
    }

    @Override
    public void onSubListReplaced(VipBookListRespBean.DataBean dataList, List<BookStoreItem> items) {
        if (dataList == null || items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VipBookListRespBean.ListBean) {
                VipBookListRespBean.ListBean bookItem = (VipBookListRespBean.ListBean) items.get(i);
                if (bookItem != null && bookItem.getBook() != null) {
                    reportBookClick(bookItem);
                }
            }
        }
        //数据替换
        String sectionCode = getStatPrefix() + "01" + dataList.getSectionKey();
        reportClick(sectionCode, dataList.getSectionKey(), dataList.getView_type(), null, -1, 1, -1, null, -1);
    }

    @Override
    public void onFeedBookClick(VipBookListRespBean.ListBean feedItem, VipBookListRespBean.FeedBookInfoBean feedBookInfo) {
        if (feedItem == null || feedBookInfo == null) {
            return;
        }
        IntentUtil.openUrl(getActivity(), feedBookInfo.getUrl());
        String sectionCode = getStatPrefix() + "01" + feedItem.getSectionKey();
        StatReporter.getInstance().setFromItemCode(sectionCode);
        StatReporter.getInstance().putExtParams(feedBookInfo.getBook_id(), new ExtParamsBen(feedBookInfo.getId()));
        reportClickWithFlow(sectionCode, feedItem.getSectionKey(), feedItem.getView_type(), null, -1, -1, 0, feedItem.getFeed_book().getUrl(), feedBookInfo.getBook_id(), feedBookInfo.getId());
    }

    @Override
    public void onVipCardClick() {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPrefix(), "wkr9401", "wkr940101", -1, query(), System.currentTimeMillis(), -1, null);
        IntentUtil.openVip(this, "wkr940101");
    }

    /**
     * 菜单栏所在书单曝光上报
     *
     * @param bookList VipBookListRespBean.DataBean
     */
    private void reportMenuSectionShow(VipBookListRespBean.DataBean bookList) {
        if (bookList == null || bookList.getList() == null || bookList.getList().isEmpty()) {
            return;
        }
        List<VipBookListRespBean.ListBean> menus = bookList.getList();
        String sectionCode = getStatPrefix() + "01" + bookList.getSectionKey();
        for (int i = 0; i < menus.size(); i++) {
            VipBookListRespBean.ListBean item = menus.get(i);
            if (item.getMenu() == null) {
                continue;
            }
            reportEvent(sectionCode, bookList.getSectionKey(), bookList.getView_type(), null, -1, -1, i, item.getMenu().getUrl(), -1);
        }
    }

    /**
     * 菜单栏曝光上报
     *
     * @param bookList VipBookListRespBean.DataBean
     */
    private void reportMenuExposure(VipBookListRespBean.DataBean bookList) {
        if (bookList == null || bookList.getList() == null || bookList.getList().isEmpty()) {
            return;
        }
        List<VipBookListRespBean.ListBean> menus = bookList.getList();
        for (int i = 0; i < menus.size(); i++) {
            VipBookListRespBean.ListBean item = menus.get(i);
            if (item.getMenu() == null) {
                continue;
            }
            reportEvent("wkr7301", bookList.getSectionKey(), bookList.getView_type(), null, -1, -1, i, item.getMenu().getUrl(), -1);
        }
    }

    /**
     * 菜单栏点击上报
     */
    private void reportMenuClick(VipBookListRespBean.DataBean bookList, VipBookListRespBean.MenuInfoBean menuInfo, int position) {
        if (bookList == null || menuInfo == null || StringUtils.isEmpty(menuInfo.getUrl()) || ClickUtils.isFastClick()) {
            return;
        }
        IntentUtil.openUrl(getActivity(), menuInfo.getUrl());
        String sectionCode = "wkr7301";
        StatReporter.getInstance().setFromItemCode(sectionCode);
        reportClick(sectionCode, bookList.getSectionKey(), bookList.getView_type(), null, -1, -1, position, menuInfo.getUrl(), -1);
    }

    /**
     * 点击统计上报
     */
    private void reportClick(String sectionCode, String sectionKey, int moduleType, String title, int isMore, int dataCounts, int pos, String recommendid, int moduleDataId) {
        reportClickWithFlow(sectionCode, sectionKey, moduleType, title, isMore, dataCounts, pos, recommendid, moduleDataId, -1);
    }

    /**
     * 上报参数包含flow_id
     */
    private void reportClickWithFlow(String sectionCode, String sectionKey, int moduleType, String title, int isMore, int dataCounts, int pos, String recommendid, int moduleDataId, int flowId) {
        if (moduleType < 0) {
            moduleType = 0;
        }
        if (isMore < 0) {
            isMore = 0;
        }
        if (dataCounts < 0) {
            dataCounts = 0;
        }
        if (pos < 0) {
            pos = 0;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("channel", StringUtils.isEmpty(channel) ? "" : channel);
            data.put("key", StringUtils.isEmpty(sectionKey) ? "" : sectionKey);
            data.put("style", moduleType);
            data.put("title", StringUtils.isEmpty(title) ? "" : title);
            data.put("more", isMore);
            data.put("change", dataCounts);
            data.put("sort", pos);
            data.put("url", StringUtils.isEmpty(recommendid) ? "" : recommendid);
            data.put("abid", abId);
            // flow_id is included only for a non-negative flowId, as in feed book clicks.
            if (flowId >= 0) {
                data.put("flow_id", flowId);
            }
            String blockId = moduleDataId < 0 ? sectionCode + "01" : "";
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPrefix(), sectionCode, blockId, -1, query(), System.currentTimeMillis(), moduleDataId, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes flowId -1, so no flow_id is sent.
     */
    private void reportEvent(String sectionCode, String sectionKey, int moduleType, String title, int isMore, int dataCounts, int pos, String recommendid, int moduleDataId) {
        sendStat(sectionCode, sectionKey, moduleType, title, isMore, dataCounts, pos, recommendid, moduleDataId, -1);
    }

    /**
     * 曝光统计上报，flowId 小于 0 时不上报 flow_id
     */
    private void sendStat(String sectionCode, String sectionKey, int moduleType, String title, int isMore, int dataCounts, int pos, String recommendid, int moduleDataId, int flowId) {
        if (moduleType < 0) {
            moduleType = 0;
        }
        if (isMore < 0) {
            isMore = 0;
        }
        if (dataCounts < 0) {
            dataCounts = 0;
        }
        if (pos < 0) {
            pos = 0;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("channel", StringUtils.isEmpty(channel) ? "" : channel);
            data.put("key", StringUtils.isEmpty(sectionKey) ? "" : sectionKey);
            data.put("style", moduleType);
            data.put("title", StringUtils.isEmpty(title) ? "" : title);
            data.put("more", isMore);
            data.put("change", dataCounts);
            data.put("sort", pos);
            data.put("url", StringUtils.isEmpty(recommendid) ? "" : recommendid);
            if (flowId >= 0) {
                data.put("flow_id", flowId);
            }
            String blockId = moduleDataId < 0 ? sectionCode + "01" : "";
            StatReporter.getInstance().reportShow(getExtSourceId(), getStatPrefix(), sectionCode, blockId, -1, query(), System.currentTimeMillis(), moduleDataId, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报一级页面的item显示
     *
     * @param bookList 内容
     */
    private void reportSectionShow(VipBookListRespBean.DataBean bookList) {
        // Reports that a section came into view, with a change count of 1.
        if (bookList == null) {
            return;
        }
        reportEvent(getStatPrefix() + "01" + bookList.getSectionKey(), bookList.getSectionKey(), bookList.getView_type(), null, -1, 1, -1, null, -1);
    }

    /**
     * 上报（查看更多）题目点击
     *
     * @param dataList 题目展示
     */
    private void reportDataClick(VipBookListRespBean.DataBean dataList) {
        // Reports a show for a section header, using view_route or, if that is empty,
        // custom_action as the URL.
        if (dataList == null) {
            return;
        }
        String sectionCode = getStatPrefix() + "01" + dataList.getSectionKey();
        String url = StringUtils.isEmpty(dataList.getView_route()) ? dataList.getCustom_action() : dataList.getView_route();
        reportEvent(sectionCode, dataList.getSectionKey(), dataList.getView_type(), dataList.getTitle(), dataList.getHas_more_btn(), -1, -1, url, -1);
    }

    private void reportCateClick(VipBookListRespBean.ListBean cateInfo) {
        if (cateInfo == null || cateInfo.getCate() == null) {
            return;
        }
        // Reports a show for a category item, with its position and URL.
        reportEvent(getStatPrefix() + "01" + cateInfo.getSectionKey(), cateInfo.getSectionKey(), cateInfo.getView_type(), null, -1, -1, cateInfo.getPosition(), cateInfo.getCate().getUrl(), -1);
    }

    private void reportBookClick(VipBookListRespBean.ListBean bookItem) {
        if (bookItem == null || bookItem.getBook() == null) {
            return;
        }
        // The book id is used as moduleDataId, so the block id is empty when the id is
        // non-negative.
        reportEvent(getStatPrefix() + "01" + bookItem.getSectionKey(), bookItem.getSectionKey(), bookItem.getView_type(), null, 0, 0, bookItem.getPosition(), null, bookItem.getBook().getId());
    }

    //上报（话题）点击
    private void reportTopicClick(VipBookListRespBean.ListBean item) {
        if (item == null || item.getTopic() == null) {
            return;
        }
        VipBookListRespBean.TopicInfoBean topicInfo = item.getTopic();
        reportEvent(getStatPrefix() + "01" + item.getSectionKey(), item.getSectionKey(), item.getView_type(), null, -1, -1, item.getPosition(), topicInfo.getUrl(), -1);
    }

    private void reportFeedBookClick(VipBookListRespBean.ListBean bookInfo) {
        if (bookInfo == null || bookInfo.getFeed_book() == null) {
            return;
        }
        // Sent through sendStat so the feed id goes out as flow_id.
        sendStat(getStatPrefix() + "01" + bookInfo.getSectionKey(), bookInfo.getSectionKey(), bookInfo.getView_type(), null, 0, 0, bookInfo.getPosition(), bookInfo.getFeed_book().getUrl(), bookInfo.getFeed_book().getBook_id(), bookInfo.getFeed_book().getId());
    }

    private void reportVipCardClick() {
        // Uses the same fixed codes as onVipCardClick, but sends a show event.
        StatReporter.getInstance().reportShow(getExtSourceId(), getStatPrefix(), "wkr9401", "wkr940101", -1, query(), System.currentTimeMillis(), -1, null);
    }

    /**
     * vip状态变化
     *
     * @param vipStatusChangedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStateChangedEvent(VipStatusChangedEvent vipStatusChangedEvent) {
        // Acts only when account VIP info exists and the first item is the VIP card built in
        // handleBookStoreListResponse.
        if (UserManager.getUserAccount().vip_info == null) {
            return;
        }
        if (items == null || items.size() <= 0) {
            return;
        }
        if (items.get(0).getItemViewType() != 11) {
            return;
        }
        if (!(((NodeDataWraper) items.get(0)).getData() instanceof VipBookListRespBean.VipCardInfoBean)) {
            return;
        }
        VipBookListRespBean.VipCardInfoBean vipCardInfo = (VipBookListRespBean.VipCardInfoBean) ((NodeDataWraper) items.get(0)).getData();

        // Nothing changes when the account's is_vip matches the value the card was built with.
        if (UserManager.getUserAccount().vip_info.getIs_vip() == vipCardInfo.getVip_info().getIs_vip()) { //切换前后vip状态一样，不改变
            return;
        }
        // A user who is now VIP loses the card row. Otherwise the card takes the account's newer
        // info and slogan and redraws row 0.
        if (UserManager.getUserAccount().isVip()) {
            items.remove(0);
            adapter.notifyItemRemoved(0);
        } else {
            vipCardInfo.setVip_info(UserManager.getUserAccount().vip_info);
            vipCardInfo.setVip_slogan(UserManager.getUserAccount().vip_slogan);
            adapter.notifyItemChanged(0);
        }
    }

}
