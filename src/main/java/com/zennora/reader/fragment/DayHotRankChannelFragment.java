/*
 * Shows one channel of the daily hot ranking as a paged, pull-to-refresh list of books, ten per
 * request. Loading is lazy: onViewReady binds the views and marks the fragment ready, and
 * setupRankList runs once the fragment is both ready and visible to the user, or at once if the
 * adapter already holds rows. It sends the first request only when the list is empty. Requests go
 * out through ContentLoadTracker tagged with getRequestTag, and answers come back on the main
 * thread through the EventBus handler. That handler uses the loading flag to choose between
 * replacing and appending, and advances pageIndex. Exposure and click statistics both carry the
 * channel title and type.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter2;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.mvp.model.RespBean.DayRankChannelRespBean;
import com.zennora.reader.mvp.model.RespBean.RankListRespBean;
import com.zennora.reader.mvp.presenter.ContentLoadTracker;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the channel_name and channel_id arguments that newInstance puts in the bundle;
 * onCreateView reads getArguments without a null check.
 */
public class DayHotRankChannelFragment extends BaseFragment implements OnRefreshLoadMoreListener, StateView.StateListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView rankListView;
    private StateView stateView;
    /**
     * Next page number to request; onRefresh and onRetry reset it to 0, and only the response
     * handler advances it, after a non-empty page.
     */
    private int pageIndex;
    private String channelName;
    private int channelId;
    private TextView updateTimeView;
    private View topTimeView;
    private ViewGroup backTopView;
    /**
     * Set to the screen height in onViewReady; the back-to-top logic uses twice this value as its
     * scroll-offset threshold, so while it is still 0 any upward move of more than 10 pixels would
     * show the button.
     */
    private int topOffset = 0;
    private BaseRecyclerAdapter2<RankListRespBean.DataBean.ItemsBean> rankAdapter;
    /**
     * When true, the next successful response replaces the list (first page). When false, it
     * appends. onRefresh and onRetry set it to true; onLoadMore sets it to false.
     */
    private boolean loading = false;
    /**
     * Becomes true in onViewReady after the views are found; onUserVisibilityChanged checks it so
     * setupRankList never runs while the view fields are still null.
     */
    private boolean ready = false;

    /**
     * Reports a show event for each position the listener marks as exposed; the item is looked up
     * in rankAdapter, and a null item is skipped.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int index) {
            RankListRespBean.DataBean.ItemsBean bookItem = rankAdapter.getItem(index);
            if (bookItem == null) {
                return;
            }
            JSONObject extJson = new JSONObject();
            // A JSONException from put is only logged, so the event is still reported with
            // whatever keys were added.
            try {
                extJson.put("title", channelName);
                extJson.put("type", channelId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String parrentPageId = getPageId();
            StatReporter.getInstance().reportShow(getExtSourceId(), parrentPageId,
                    "wkr12801", "wkr1280101", -1,
                    query(),
                    System.currentTimeMillis(),
                    bookItem.getId(), extJson);
        }
    });

    private void initViews(View contentView) {
        refreshLayout = contentView.findViewById(R.id.srl_book_rank);
        rankListView = contentView.findViewById(R.id.book_ranklist);
        stateView = contentView.findViewById(R.id.stateView);
        updateTimeView = contentView.findViewById(R.id.update_time);
        topTimeView = contentView.findViewById(R.id.top_time);
        backTopView = contentView.findViewById(R.id.fl_back_top);

        // StateView callbacks such as onRetry and openNetworkSettings arrive in this fragment.
        stateView.setStateListener(this);

        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankListView.scrollToPosition(0);
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    protected String getRequestTag() {
        // Ties responses to this page and channel, e.g. channelId 3 gives "wkr128_3"; two
        // instances showing the same channel produce the same tag.
        return getPageId() + "_" + channelId;
    }

    /**
     * Starts a first-page request only while there are no rows, builds the adapter once, and then
     * binds the layout manager, adapter and scroll listeners to the RecyclerView.
     */
    private void setupRankList() {
        if (rankAdapter == null || rankAdapter.getItemCount() == 0) {
            stateView.showLoading();
            onRefresh(null);
        }

        // The adapter lives in a field, so rows outlive a rebuilt view and onViewReady can show
        // them again without a new request.
        if (rankAdapter == null) {
            (rankAdapter = new BaseRecyclerAdapter2<RankListRespBean.DataBean.ItemsBean>(getActivity(), 0, R.layout.day_hot_rank_book_list) {

                @Override
                public void convert(int itemType, ViewHolder holder,
                              int position, RankListRespBean.DataBean.ItemsBean item) {
                    holder.setImageUrl(R.id.img_view_book_bg, String.valueOf(item.getCover()));
                    holder.setText(R.id.txt_book_name, String.valueOf(item.getName()));
                    // The shown rank is position + 1, so the first row reads 1; positions 0 to 2
                    // get the red colour, all others gray.
                    holder.setText(R.id.tv_sort_num, String.valueOf(position + 1));
                    if (position == 0 || position == 1 || position == 2) {
                        ((TextView) (holder.getView(R.id.tv_sort_num))).setTextColor(getResources().getColor(R.color.red_main));
                    } else {
                        ((TextView) (holder.getView(R.id.tv_sort_num))).setTextColor(getResources().getColor(R.color.gray_88));
                    }
                    holder.setText(R.id.txt_cate, String.valueOf(item.getCate1_name()));
                    CornerMarkView cornerMarkView = holder.getView(R.id.corner_mark_view);

                    // Marks are tried in priority order. The special mark wins only when the
                    // device both enables and supports it; otherwise primary, secondary and
                    // tertiary are checked in turn. The view is hidden when none matches, so a
                    // recycled row does not keep an old mark.
                    if (BookMarkUtils.isSpecialMark(item.getMark()) &&
                            DeviceUtils.isSpecialMarkEnabled() &&
                            DeviceUtils.isSpecialMarkSupported()) {
                        cornerMarkView.setVisibility(View.VISIBLE);
                        cornerMarkView.setMarkType(7);
                    } else if (BookMarkUtils.isPrimaryMark(item.getMark())) {
                        cornerMarkView.setVisibility(View.VISIBLE);
                        cornerMarkView.setMarkType(1);
                    } else if (BookMarkUtils.isSecondaryMark(item.getMark())) {
                        cornerMarkView.setVisibility(View.VISIBLE);
                        cornerMarkView.setMarkType(3);
                    } else if (BookMarkUtils.isTertiaryMark(item.getMark())) {
                        cornerMarkView.setVisibility(View.VISIBLE);
                        cornerMarkView.setMarkType(6);
                    } else {
                        cornerMarkView.setVisibility(View.GONE);
                    }
                }

            }).setOnItemClickListener(new BaseRecyclerAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Opens the book detail first, then records the path and a click event with
                    // the same title and type as the exposure event.
                    RankListRespBean.DataBean.ItemsBean bookItem = rankAdapter.getItem(position);
                    if (bookItem == null) {
                        return;
                    }
                    IntentUtil.openBookDetail(getActivity(), bookItem.getId(), bookItem.getName(), true);
                    JSONObject extJson = new JSONObject();
                    try {
                        extJson.put("title", channelName);
                        extJson.put("type", channelId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String parrentPageId = getPageId();
                    StatReporter.getInstance().recordBookshelfPath("wkr12801");
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), parrentPageId,
                            "wkr12801", "wkr1280101", -1,
                            query(),
                            System.currentTimeMillis(),
                            bookItem.getId(), extJson);
                }
            });
            rankAdapter.setViewType(1);
        }

        rankListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankListView.setAdapter(rankAdapter);
        rankListView.addOnScrollListener(scrollListener);
        rankListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example with a 1920-pixel screen: the threshold is 3840, so at offset 4000 an
                // upward move of dy = -15 shows the button. Any downward move over 10 pixels, or
                // any offset below 3840, hides it, and moves within ±10 pixels change nothing.
                int offset = recyclerView.computeVerticalScrollOffset();
                // Show the back-to-top button when scrolling up far enough, hide it when scrolling down or near the top
                if (backTopView.getVisibility() != View.VISIBLE &&
                        offset > topOffset * 2 && dy < -10) {
                    backTopView.setVisibility(View.VISIBLE);
                } else if (backTopView.getVisibility() == View.VISIBLE &&
                        (dy > 10 || offset < topOffset * 2)) {
                    backTopView.setVisibility(View.GONE);
                }
            }
        });
    }

    public static DayHotRankChannelFragment newInstance(DayRankChannelRespBean.DayRankChannelBean channelBean) {
        DayHotRankChannelFragment fragment = new DayHotRankChannelFragment();
        Bundle bundle = new Bundle();
        // A null channel leaves the bundle empty, so onCreateView falls back to an empty name and
        // channel id 0.
        if (channelBean != null) {
            bundle.putString("channel_name", channelBean.getTitle());
            bundle.putInt("channel_id", channelBean.getType());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected JSONObject buildStatParams() {
        // Page-level statistics carry the same type and title pair as the per-item events.
        JSONObject extJson = new JSONObject();
        try {
            extJson.put("type", channelId);
            extJson.put("title", channelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extJson;
    }

    @Override
    protected String getPageId() {
        return "wkr128";
    }

    @Override
    protected boolean hasStatistics() {
        return true;
    }

    @Override
    protected boolean needLazyLoad() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here, before any request, so getRequestTag and the statistics see the real channel
        // id and name.
        channelName = getArguments().getString("channel_name", "");
        channelId = getArguments().getInt("channel_id", 0);
        return inflater.inflate(R.layout.fragment_day_hot_rank_channel_list, container, false);
    }

    @Override
    protected void onViewReady(View contentView) {
        super.onViewReady(contentView);
        initViews(contentView);
        topOffset = DensityUtil.getScreenHeight(getActivity());
        ready = true;
        // Rows kept from an earlier view are bound again right away and the update-time bar is
        // shown; with no rows the first load waits for visibility.
        if (rankAdapter != null && rankAdapter.getItemCount() > 0) {
            topTimeView.setVisibility(View.VISIBLE);
            setupRankList();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Replace mode, starting again from page 0.
        loading = true;
        pageIndex = 0;
        ContentLoadTracker.getInstance().loadRankList(channelId, 10, pageIndex, getRequestTag());
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Append mode, asking for the page the last non-empty response left, e.g. 1 after the
        // first page and 2 after the second.
        loading = false;
        ContentLoadTracker.getInstance().loadRankList(channelId, 10, pageIndex, getRequestTag());
    }

    @Override
    public void onRetry() {
        // Same request as onRefresh, but it also shows the loading state, since a retry starts
        // from the retry screen.
        stateView.showLoading();
        this.loading = true;
        this.pageIndex = 0;
        ContentLoadTracker.getInstance().loadRankList(channelId, 10, pageIndex, getRequestTag());
    }

    @Override
    public void onEmptyClick() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDayHotRankList(RankListRespBean respBean) {
        if (respBean.hasTag()) { // 处理由当前界面发起的请求的回调
            // A tagged response with another tag is ignored; an untagged response is handled by
            // every instance.
            if (respBean.getTag() == null || !respBean.getTag().equals(getRequestTag())) {
                return;
            }
        }
        if (respBean.getCode() == 0) {
            RankListRespBean.DataBean data = respBean.getData();
            // A missing body is treated like an error; both finish calls run because the pending
            // request may have been a refresh or a load-more.
            if (data == null) {
                stateView.showRetry();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                return;
            }
            topTimeView.setVisibility(View.VISIBLE);
            updateTimeView.setText(data.getUpdate_text());
            // Re-enabled on every good response, so a refresh after an end-of-list page makes
            // load-more available again.
            refreshLayout.setEnableLoadMore(true);
            if (loading) {
                if (data.getItems() == null || data.getItems().size() == 0) {
                    // An empty first page shows the no-data state without clearing the adapter,
                    // and pageIndex is not advanced.
                    stateView.showNoData();
                } else {
                    // Exposure tracking is reset before the rows are replaced, so the new first
                    // page is reported again.
                    scrollListener.resetExposure(rankListView);
                    rankAdapter.setData(data.getItems());
                    // pageIndex counts non-empty pages received. After the first page it is 1, so
                    // onLoadMore asks for page 1.
                    pageIndex++;
                    stateView.hide();
                }
                refreshLayout.finishRefresh();
            } else {
                // An empty append page means the end of the list. Instead of pageIndex advancing,
                // finishLoadMore() and setEnableLoadMore(false) are called.
                if (data.getItems() == null || data.getItems().size() == 0) {
                    refreshLayout.finishLoadMore();
                    stateView.hide();
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    pageIndex++;
                    rankAdapter.addData(data.getItems());
                    refreshLayout.finishLoadMore();
                    stateView.hide();
                }
            }
        } else {
            // A non-zero code shows the retry state whichever mode was active.
            stateView.showRetry();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void openNetworkSettings(int position) {
        // Skipped when the fragment is detached and has no activity.
        if (getActivity() != null)
            IntentUtil.openNetworkSetting(getActivity(), position, true);
    }

    @Override
    protected void onUserVisibilityChanged(boolean visible) {
        super.onUserVisibilityChanged(visible);
        // Runs on every change to visible once ready; setupRankList loads only if the list is
        // still empty.
        if (visible && ready) {
            setupRankList();
        }
    }
}
