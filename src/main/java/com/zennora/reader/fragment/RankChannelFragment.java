/*
 * Shows one channel's ranking lists: a row of radio buttons, one per rank in the arguments, above
 * a paged book list for the chosen rank. Checking a button sets selectedRank, endpoint and
 * periodId, then asks ContentLoadTracker for the first page, tagged with channelId and endpoint.
 * Results arrive as EventBus events in handleRankList, which drops replies whose tag no longer
 * matches and then replaces or appends adapter rows according to isRefresh. Pull-to-refresh,
 * load-more, retry and ChannelRankSelectEvent period changes all reuse that request with different
 * offset and isRefresh values. Setup runs from onUserVisible while pendingSelect is set, or
 * straight from onViewCreated when a recreated view still has adapter rows.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter2;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.event.ChannelRankSelectEvent;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;
import com.zennora.reader.mvp.model.RespBean.RankListRespBean;
import com.zennora.reader.mvp.presenter.ContentLoadTracker;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RankChannelFragment extends BaseFragment implements OnRefreshLoadMoreListener, StateView.StateListener {
    private RadioGroup rankRadioGroup;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;
    private BaseRecyclerAdapter2<RankListRespBean.DataBean.ItemsBean> rankAdapter;
    /**
     * True when the next response must replace the list as a first page, false when it must be
     * appended after a load-more.
     */
    private boolean isRefresh = false;
    /**
     * Start index of the next request: 0 for a first page, otherwise the number of rows already in
     * the adapter.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Period sent with every request; set to the selected rank's first period on selection and
     * overwritten by ChannelRankSelectEvent.
     */
    private int periodId = 0;
    /**
     * Endpoint of the selected rank: a request parameter, half of the tag a response must match,
     * and the suffix of the "wkr801_" element id in stats.
     */
    private String endpoint = "";
    /**
     * Index in rankBeans of the checked button; it is kept across rebuilds so setupRankViews
     * re-checks the same rank.
     */
    private int selectedIndex = 0;
    private RankChannelRespBean.RankBean selectedRank = null;
    private ArrayList<RankChannelRespBean.RankBean> rankBeans;
    private int channelId;
    /**
     * Tab key from the arguments, used only to choose the initial rank while selectedIndex is
     * still 0.
     */
    private String tabKey;
    /**
     * Set for every new view; the next button selection clears it and, if the adapter still holds
     * rows, loads the cached list instead of going to the network.
     */
    private boolean pendingSelect = false;
    /**
     * Written by reportPageStart and read by reportStayDuration to measure time spent on one rank.
     */
    private long pageStartTime;
    /**
     * Sends a show event for each list row that becomes exposed, with the same channel, type, kind
     * and sort extras as a click.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            RankListRespBean.DataBean.ItemsBean itemsBean = rankAdapter.getItem(position);
            // eid stays null when endpoint is null or empty, so the event goes out without an
            // element id.
            String tab_key = endpoint == null ? "" : endpoint;
            String eid = null;
            if (!TextUtils.isEmpty(tab_key)) {
                eid = "wkr801_" + endpoint;
            }
            if (itemsBean != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", channelId);
                    jsonObject.put("type", getSelectedTabKey());
                    jsonObject.put("kind", periodId);
                    // sort is 1-based, e.g. the row at position 4 is reported with sort 5.
                    jsonObject.put("sort", position + 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageName(), eid, null, -1, query(), System.currentTimeMillis(), itemsBean.getId(), jsonObject);
            }
        }
    });

    /**
     * Must run before setupRankViews, which uses all four views; it also makes this fragment the
     * state view's retry listener.
     */
    private void bindViews(View view) {
        rankRadioGroup = view.findViewById(R.id.book_rankgroup);
        refreshLayout = view.findViewById(R.id.srl_book_rank);
        recyclerView = view.findViewById(R.id.book_ranklist);
        stateView = view.findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    /**
     * Stats page name is "wkr8_" plus the selected tab key, e.g. tab key "week" gives "wkr8_week";
     * null while no rank is selected or its key is empty, which makes the browse reports skip
     * themselves.
     */
    protected String getStatPageName() {
        String tabKey = getSelectedTabKey();
        if (TextUtils.isEmpty(tabKey)) {
            return null;
        }
        return "wkr8_" + tabKey;
    }

    private String getSelectedTabKey() {
        if (selectedRank != null) {
            return selectedRank.getTab_key();
        }
        return null;
    }

    private void setupRankViews() {
        // With no ranks there is nothing to select, so only the retry state is shown and no views
        // are built.
        if (rankBeans == null || rankBeans.isEmpty()) {
            stateView.showRetry();
            return;
        }
        if (rankAdapter == null || rankAdapter.getItemCount() == 0) {
            stateView.showLoading();
        }
        // Checking a button runs the whole selection: stats for the old rank, state reset for the
        // new one, then a cached or network load.
        rankRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (rb.getId() == checkedId) {
                        //切换排行榜榜单，记录上一个榜单的阅读时长
                        reportStayDuration();
                        rb.setTextAppearance(getActivity(), R.style.text_bold_red_13sp);
                        offset = 0;
                        // selectedRank is still the previous rank when reportStayDuration runs
                        // above, so the duration is charged to the old page; on the first
                        // selection it is null and nothing is reported.
                        selectedRank = rankBeans.get(i);
                        // A rank with no periods keeps the previous rank's periodId and endpoint.
                        if (selectedRank != null && selectedRank.getPeriod() != null && selectedRank.getPeriod().size() > 0) {
                            periodId = selectedRank.getPeriod().get(0).getId();
                            endpoint = selectedRank.getEndpoint();
                        }
                        selectedIndex = i;
                        isRefresh = true;
                        // The first selection after a new view reuses existing rows: it loads the
                        // cached list and skips the EventBus post, the loading state, the network
                        // load and reportPageStart; the loop goes on to style the other buttons.
                        if (pendingSelect) {
                            pendingSelect = false;
                            if (rankAdapter != null && rankAdapter.getItemCount() > 0) {
                                ContentLoadTracker.getInstance().loadCachedRankList(channelId, endpoint, offset, pageSize, periodId, new RankChannelFragment.RankRequestTag(channelId, endpoint), 0);
                                continue;
                            }
                        }
                        // Posts the selected RankBean to other subscribers, then starts a
                        // first-page network load and restarts the browse timer.
                        EventBus.getDefault().post(rankBeans.get(i));
                        stateView.showLoading();
                        ContentLoadTracker.getInstance().loadRankList(channelId, endpoint, offset, pageSize, periodId, new RankChannelFragment.RankRequestTag(channelId, endpoint), 0);
                        reportPageStart();

                    } else {
                        rb.setTextAppearance(getActivity(), R.style.text_commen_gray33_13sp);
                    }
                }
            }
        });
        rankRadioGroup.setVisibility(View.VISIBLE);
        // Buttons are rebuilt from scratch on every call, so after removeAllViews the count check
        // below passes.
        rankRadioGroup.removeAllViews();
        if (rankRadioGroup.getChildCount() == 0) {
            // 根据传入的 tab key 确定默认选中的榜单
            if (!TextUtils.isEmpty(tabKey) && selectedIndex == 0) {
                for (int j = 0; j < rankBeans.size(); j++) {
                    if (rankBeans.get(j).getTab_key().equals(tabKey)) {
                        selectedIndex = j;
                        break;
                    }
                }
            }
            for (int i = 0; i < rankBeans.size(); i++) {
                RadioButton radioButton;
                radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.layout_radiobutton, null);
                radioButton.setText(rankBeans.get(i).getName());
                radioButton.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dp2px(getActivity(), 80), DensityUtil.dp2px(getActivity(), 58)));

                rankRadioGroup.addView(radioButton);

                // Checking a button here fires the group listener set above, which does the load;
                // the adapter is created only after this loop, so on a first setup the listener
                // finds no adapter and takes the network path even with pendingSelect set.
                if (i == selectedIndex) {
                    radioButton.setChecked(true);
                    radioButton.setTextAppearance(getActivity(), R.style.text_bold_red_13sp);
                } else {
                    radioButton.setChecked(false);
                    radioButton.setTextAppearance(getActivity(), R.style.text_commen_gray33_13sp);
                }
            }
        }

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // The adapter is created once and kept across view recreations, which is what lets
        // onViewCreated and the cached path reuse its rows.
        if (rankAdapter == null) {
            (rankAdapter = new BaseRecyclerAdapter2<RankListRespBean.DataBean.ItemsBean>(getActivity(), 0, R.layout.rank_book_list) {
                @Override
                public void convert(int viewType, ViewHolder holder, int position, RankListRespBean.DataBean.ItemsBean itemsBean) {
                    holder.setImageUrl(R.id.img_view_book_bg, String.valueOf(itemsBean.getCover()));
                    holder.setText(R.id.txt_book_name, String.valueOf(itemsBean.getName()));
                    String author_name = itemsBean.getAuthor_name();
                    holder.setText(R.id.txt_auth, author_name);
                    if (TextUtils.isEmpty(author_name)) {
                        holder.getView(R.id.img_auth_icon).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.img_auth_icon).setVisibility(View.VISIBLE);
                    }
                    // The first three rows show medal drawables with empty text; later rows show
                    // their 1-based number on a transparent background, e.g. position 3 shows "4".
                    if (position == 0) {
                        holder.setText(R.id.tv_sort_num, "");
                        holder.getView(R.id.tv_sort_num).setBackgroundResource(R.drawable.rank_no1);
                    } else if (position == 1) {
                        holder.setText(R.id.tv_sort_num, "");
                        holder.getView(R.id.tv_sort_num).setBackgroundResource(R.drawable.rank_no2);
                    } else if (position == 2) {
                        holder.setText(R.id.tv_sort_num, "");
                        holder.getView(R.id.tv_sort_num).setBackgroundResource(R.drawable.rank_no3);
                    } else {
                        holder.setText(R.id.tv_sort_num, String.valueOf(position + 1));
                        holder.getView(R.id.tv_sort_num).setBackgroundResource(R.color.transparent);

                    }
                    // Blank or whitespace-only rank text is cleared so a recycled row keeps no
                    // stale value.
                    if (itemsBean.getRank_cn() != null && !itemsBean.getRank_cn().trim().isEmpty()) {
                        holder.setText(R.id.tv_rank_cn, String.valueOf(itemsBean.getRank_cn()));
                    } else {
                        holder.setText(R.id.tv_rank_cn, "");
                    }
                    holder.setText(R.id.txt_cate, String.valueOf(itemsBean.getCate1_name()));
                    holder.setText(R.id.txt_desc, StringUtils.trimHtml(itemsBean.getDescription()));
                    // The word count is hidden when the count is 0 or its display text is empty.
                    if (itemsBean.getWord_count() == 0 || TextUtils.isEmpty(itemsBean.getWord_count_cn())) {
                        holder.setText(R.id.txt_word_count, "");
                        holder.getView(R.id.txt_word_count).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.txt_word_count).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_word_count, itemsBean.getWord_count_cn());
                    }
                    CornerMarkView cornerMarkView = holder.getView(R.id.corner_mark_view);
                    // The first matching mark wins: the special mark also needs both device
                    // checks, then primary, secondary and tertiary marks are tried in order; rows
                    // with none hide the view.
                    if (BookMarkUtils.isSpecialMark(itemsBean.getMark()) && DeviceUtils.isSpecialMarkEnabled()
                            && DeviceUtils.isSpecialMarkSupported()) {
                        cornerMarkView.setVisibility(View.VISIBLE);
                        cornerMarkView.setMarkType(7);
                    } else if (BookMarkUtils.isPrimaryMark(itemsBean.getMark())) {
                        cornerMarkView.setVisibility(View.VISIBLE);
                        cornerMarkView.setMarkType(1);
                    } else if (BookMarkUtils.isSecondaryMark(itemsBean.getMark())) {
                        cornerMarkView.setVisibility(View.VISIBLE);
                        cornerMarkView.setMarkType(3);
                    } else if (BookMarkUtils.isTertiaryMark(itemsBean.getMark())) {
                        cornerMarkView.setVisibility(View.VISIBLE);
                        cornerMarkView.setMarkType(6);
                    } else {
                        cornerMarkView.setVisibility(View.GONE);
                    }
                }
            }).setOnItemClickListener(new BaseRecyclerAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The bookshelf path is recorded only for a non-empty endpoint; otherwise the
                    // click report below carries a null eid.
                    String tab_key = endpoint == null ? "" : endpoint;
                    String eid = null;
                    if (!TextUtils.isEmpty(tab_key)) {
                        eid = "wkr801_" + endpoint;
                        StatReporter.getInstance().recordBookshelfPath(eid);
                    }
                    RankListRespBean.DataBean.ItemsBean data = rankAdapter.getItem(position);
                    // Detail opening and the click report both happen only when the position still
                    // maps to an item.
                    if (data != null) {
                        IntentUtil.openBookDetail(getActivity(), data.getId(), data.getName(), true);
                    }
                    if (data != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("channel", channelId);
                            jsonObject.put("type", getSelectedTabKey());
                            jsonObject.put("kind", periodId);
                            jsonObject.put("sort", position + 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageName(), eid, null, -1, query(), System.currentTimeMillis(), data.getId(), jsonObject);
                    }
                }
            });
            rankAdapter.setViewType(1);
        }
        // Layout manager, adapter and exposure listener are attached to the current RecyclerView
        // on every setup, since the view may be new while the adapter is reused.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(rankAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Packs the rank list, channel id, tab key and invoke url into arguments; null inputs leave
     * their keys out, so onCreateView gets its defaults: channel id 0, empty tab key and a null
     * rank list.
     */
    public static RankChannelFragment newInstance(RankChannelRespBean.DataBean rankBean, String rank_tabKey, String invokeUrl) {
        RankChannelFragment fragment = new RankChannelFragment();
        Bundle arguments = new Bundle();
        if (rankBean != null) {
            arguments.putString("channel_name", rankBean.getChannel_name());
            arguments.putParcelableArrayList("channel_list", rankBean.getRank());
            arguments.putInt("channel_id", rankBean.getChannel_id());
        }
        if (rank_tabKey != null) {
            arguments.putString("rank_tabkey", rank_tabKey);
        }
        if (invokeUrl != null) {
            arguments.putString("invoke_url", invokeUrl);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 排行榜榜单 打点
     */
    private void reportStayDuration() {
        // Uses the still-selected rank's page name; duration is end minus pageStartTime, e.g. a
        // start of 1000 and an end of 6000 give 5000 ms.
        String pageName = getStatPageName();
        if (!TextUtils.isEmpty(pageName)) {
            String pageId = getExtSourceId();
            long endTime = System.currentTimeMillis();
            StatReporter.getInstance().reportBrowseClose(pageId, pageName, getBookId(), query(), pageStartTime, endTime, (endTime - pageStartTime));
        }
    }

    private void reportPageStart() {
        // The start time is taken even when there is no page name, so the next duration always
        // counts from the latest network selection.
        pageStartTime = System.currentTimeMillis();
        String pageName = getStatPageName();
        if (!TextUtils.isEmpty(pageName)) {
            StatReporter.getInstance().recordPageCodePath(getStatId());
            String pageId = getExtSourceId();
            StatReporter.getInstance().reportBrowseOpen(pageId, pageName, getBookId(), query(), pageStartTime);
        }
    }

    /**
     * Records which channel and rank endpoint a request was made for, so handleRankList can drop
     * replies that arrive after the selection moved on.
     */
    private class RankRequestTag {
        String endpoint;
        private int channelId;

        RankRequestTag(int channelId, String endpoint) {
            this.channelId = channelId;
            this.endpoint = endpoint;
        }

        /**
         * A null request endpoint never matches; period and offset are not part of the match.
         */
        public boolean matchesRequest(int reqChannelId, String reqEndpoint) {
            return this.channelId == reqChannelId &&
                    reqEndpoint != null && reqEndpoint.equals(this.endpoint);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefresh = false;
        // The next page starts after the rows already shown, e.g. with 20 rows loaded the request
        // asks for offset 20 with pageSize 10.
        offset = rankAdapter.getItemCount();
        ContentLoadTracker.getInstance().loadRankList(channelId, endpoint, offset, pageSize, periodId, new RankChannelFragment.RankRequestTag(channelId, endpoint), 0);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh reloads the first page for the same rank and period and replaces the list when
        // it arrives.
        isRefresh = true;
        offset = 0;
        ContentLoadTracker.getInstance().loadRankList(channelId, endpoint, offset, pageSize, periodId, new RankChannelFragment.RankRequestTag(channelId, endpoint), 0);
    }

    @Override
    public void onRetry() {
        // Retry from the state view shows loading and repeats the first-page request.
        stateView.showLoading();
        isRefresh = true;
        offset = 0;
        ContentLoadTracker.getInstance().loadRankList(channelId, endpoint, offset, pageSize, periodId, new RankChannelFragment.RankRequestTag(channelId, endpoint), 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankList(RankListRespBean eventbus) {
        // Replies without a tag are accepted as they are; tagged ones must match the current
        // channel and endpoint, so a reply for an earlier rank or another channel is ignored.
        if (eventbus.hasTag()) {
            final RankRequestTag tag = (RankRequestTag) eventbus.getTag();
            if (tag == null || !tag.matchesRequest(channelId, endpoint)) {
                return;
            }
        }
        if (eventbus.getCode() == 0) {
            RankListRespBean.DataBean data = eventbus.getData();
            if (data != null) {
                // On a refresh an empty page shows the no-data state and keeps the old rows;
                // otherwise exposure records are reset before the rows are replaced, so rows get
                // reported again.
                if (isRefresh) {
                    if (data.getItems() == null || data.getItems().size() == 0) {
                        stateView.showNoData();
                    } else {
                        scrollListener.resetExposure(recyclerView);
                        rankAdapter.setData(data.getItems());
                        stateView.hide();
                    }
                    refreshLayout.finishRefresh();
                } else {
                    // A load-more page is appended as received and the state view is hidden.
                    rankAdapter.addData(data.getItems());
                    refreshLayout.finishLoadMore();
                    stateView.hide();
                }
            } else {
                // Missing data and a non-zero code both show retry and stop both the refresh and
                // load-more indicators.
                stateView.showRetry();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        } else {
            stateView.showRetry();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankMenu(ChannelRankSelectEvent event) {
        if (event != null) {
            int reqChannelId = event.getChannelId();
            int reqPeriodId = event.getPeriodId();
            // Events for other channels are ignored; a match reloads the first page of the same
            // rank with the new period.
            if (channelId == reqChannelId) {
                periodId = reqPeriodId;
                isRefresh = true;
                offset = 0;
                ContentLoadTracker.getInstance().loadRankList(channelId, endpoint, offset, pageSize, periodId, new RankChannelFragment.RankRequestTag(channelId, endpoint), 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must exist, as newInstance always sets them; the rank list may be null, in
        // which case setup never runs.
        getArguments().getString("channel_name", "");
        rankBeans = getArguments().getParcelableArrayList("channel_list");
        channelId = getArguments().getInt("channel_id", 0);
        tabKey = getArguments().getString("rank_tabkey", "");
        getArguments().getString("invoke_url", "");
        View view = inflater.inflate(R.layout.fragment_rank_channel_list, container, false);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        bindViews(view);
        // Every new view sets pendingSelect so its first selection can reuse cached rows.
        pendingSelect = true;
        // Setup runs at once only when the adapter survived from an earlier view with rows;
        // otherwise it waits for onUserVisible.
        if (rankAdapter != null && rankAdapter.getItemCount() > 0) {
            setupRankViews();
        }
    }

    @Override
    public void onLazyInit() {

    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected String getStatId() {
        return null;
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public void openNetworkSettings(int bookId) {
        // Opens the network settings only while attached to an activity.
        if (getActivity() != null) {
            IntentUtil.openNetworkSetting(getActivity(), bookId, true);
        }
    }

    @Override
    protected void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        if (visible) {
            // Each visible call with ranks either does the pending setup or re-posts the current
            // rank so other subscribers follow this page's selection.
            if (rankBeans != null && !rankBeans.isEmpty()) {
                if (pendingSelect) {
                    setupRankViews();
                } else {
                    EventBus.getDefault().post(rankBeans.get(selectedIndex));
                }
            }
        }
    }
}
