/*
 * Shows a paged reward ranking for one book and one rank type, with requests sent through
 * RankPresenter and results received by the two @Subscribe handlers, which keep only responses
 * carrying this instance's requestTag. onCreateView builds the views and requests the first page.
 * handleRankList fills rankList and stores userRanks, the reference list used for paging.
 * Scrolling near the end calls loadMoreUsers for the next slice of userRanks, and handleRankUsers
 * appends those rows. refreshAdapter rebuilds rankItems from rankList and recomputes hasMore, and
 * the user's own rank is posted as a SelfRankDateEvent when it arrives and whenever the page
 * becomes visible.
 */
package com.zennora.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.RankAdapter;
import com.zennora.reader.adapter.RankItemDecoration2;
import com.zennora.reader.event.SelfRankDateEvent;
import com.zennora.reader.mvp.model.RespBean.RankUsersRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardRankRespBean;
import com.zennora.reader.mvp.presenter.RankPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 打赏排行榜页面
 */
public class RewardRankFragment extends BaseFragment implements StateView.StateListener, View.OnClickListener, OnRefreshListener {

    private static final String TAG = RewardRankFragment.class.getSimpleName();

    /**
     * Both handlers compare this tag with the response tag and return early on a mismatch, so
     * responses requested under another tag are ignored.
     */
    private String requestTag = TAG + System.currentTimeMillis();

    private View rootView;
    private RefreshLayout refreshLayout;
    private StateView stateView;

    private RecyclerView rankListView;

    /**
     * 排行类型
     */
    private int rankType;

    private int bookId;

    /**
     * Every shown request path sets this to 0; paging past the first response goes through
     * userRanks instead.
     */
    private int offset = 0;
    /**
     * Overwritten in initRankList from rankType: type 3 gives 200, type 2 gives 100, any other
     * type gives 50.
     */
    private int rankLimit = 200;
    private boolean isRefresh = true;
    /**
     * Gates the scroll trigger; recomputed in refreshAdapter and cleared when a successful
     * response has no data.
     */
    private boolean hasMore = true;
    /**
     * Set in loadMoreUsers and cleared in handleRankUsers, so at most one user-page request is in
     * flight.
     */
    private boolean isLoadingMore = false;

    /**
     * 列表数据
     */
    private List<RewardRankRespBean.DataBean.RankBean> rankList = new ArrayList<>();
    /**
     * 经过加工之后用于展示的列表数据
     */
    private List<RewardRankRespBean.DataBean.RankBean> rankItems;

    /**
     * 用于分页查询的参考数据
     */
    private List<RewardRankRespBean.DataBean.SimpleUserRank> userRanks;

    private RankAdapter adapter;

    /**
     * 状态页面文案
     */
    private String tipsText;

    /**
     * Cached so setVisibleToUser can post it again; it stays null until a response carries a user
     * rank.
     */
    private RewardRankRespBean.DataBean.RankBean selfRank;

    private boolean visibleToUser;

    /**
     * The two values are stored under the same keys that onCreate reads back.
     */
    public static RewardRankFragment newInstance(int rankType, int bookId) {
        RewardRankFragment fragment = new RewardRankFragment();
        Bundle b = new Bundle();
        b.putInt("wkwfreader.intent.extra.BOOK_ID", bookId);
        b.putInt("wkwfreader.intent.extra.RANK_TYPE", rankType);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, rankType stays 0, which selects the 50-row limit and the "_wr"
        // suffix, and bookId stays 0.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("wkwfreader.intent.extra.RANK_TYPE")) {
            rankType = bundle.getInt("wkwfreader.intent.extra.RANK_TYPE", 0);
        }
        if (bundle != null && bundle.containsKey("wkwfreader.intent.extra.BOOK_ID")) {
            bookId = bundle.getInt("wkwfreader.intent.extra.BOOK_ID", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_rank_layout_new, container, false);
        initViews();
        initRankList();
        return rootView;
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.src_refresh);
        refreshLayout.setOnRefreshListener(this);
        rankListView = rootView.findViewById(R.id.rank_list_rv);
        stateView = rootView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    private void initRankList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rankListView.setLayoutManager(layoutManager);
        rankListView.addItemDecoration(new RankItemDecoration2());

        // Clicks act only on VIP rows while VIP is open for the account: they open the VIP page
        // and report the click with ids built from the type suffix.
        adapter = new RankAdapter(getActivity(), rankType, new RankAdapter.OnRankItemClickListener() {
            @Override
            public void onItemClick(int position, RewardRankRespBean.DataBean.RankBean rankBean) {
                if (rankBean.is_vip == 1 && UserManager.getUserAccount().isVipOpen()) {
                    IntentUtil.openVip(RewardRankFragment.this, "wkr1030102" + getTypeSuffix());
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageId(), ("wkr10301" + getTypeSuffix()),
                            ("wkr1030102" + getTypeSuffix()), -1,
                            null,
                            System.currentTimeMillis(), -1, null);
                }
            }
        });
        rankListView.setAdapter(adapter);
        rankListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 向下滚动时才需要加载更多
                if (adapter.getItemCount() > 0 && dy > 0 && hasMore && !isLoadingMore) {
                    int lastPosition = layoutManager.findLastVisibleItemPosition();

                    int listSize = rankList == null ? 0 : rankList.size();
                    // Loads early, five rows before the end: with 50 rows in rankList, reaching
                    // visible position 45 triggers the request.
                    if (lastPosition >= listSize - 5) {
                        loadMoreUsers();
                    }
                }
            }
        });

        // Selects the empty-state text and the size of the first page requested for this board.
        if (rankType == 3) {
            tipsText = getString(R.string.reward_rank_200_tips);
            rankLimit = 200;
        } else if (rankType == 2) {
            tipsText = getString(R.string.reward_rank_100_tips);
            rankLimit = 100;
        } else {
            tipsText = getString(R.string.reward_rank_50_tips);
            rankLimit = 50;
        }

        // The result arrives in handleRankList, which replaces the loading state.
        stateView.showLoading();
        RankPresenter.getInstance().loadRankList(bookId, rankType, offset, rankLimit, requestTag);
    }

    public int getRankType() {
        return rankType;
    }

    /**
     * Each time the page is shown, the cached selfRank is posted again, even if it is still null.
     */
    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
        reportVipExpose();
        if (visibleToUser) {
            SelfRankDateEvent selfRankDateEvent = new SelfRankDateEvent();
            selfRankDateEvent.setData(this.selfRank);
            selfRankDateEvent.setMessage(getTypeSuffix());
            EventBus.getDefault().post(selfRankDateEvent);
        }
    }

    /**
     * At most one show event is reported per call, and only if some displayed row is VIP.
     */
    private void reportVipExpose() {
        if (!visibleToUser || rankItems == null || rankItems.isEmpty()) {
            return;
        }
        boolean ifHasVipBean = false;
        for (RewardRankRespBean.DataBean.RankBean rankBean : rankItems) {
            if (rankBean != null && rankBean.is_vip == 1) {
                ifHasVipBean = true;
                break;
            }
        }
        if (ifHasVipBean) {
            StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(),
                    "wkr10301" + getTypeSuffix(),
                    "wkr1030102" + getTypeSuffix(), -1,
                    null,
                    System.currentTimeMillis(), -1, null);
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected String getStatPageId() {
        return "wkr103" + getTypeSuffix();
    }

    /**
     * Maps rankType to the suffix shared by the stat ids and the SelfRankDateEvent message: 3
     * gives "_tar", 2 gives "_mr", any other gives "_wr".
     */
    public String getTypeSuffix() {
        if (rankType == 3) return "_tar";
        if (rankType == 2) return "_mr";
        return "_wr";
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void openNetworkSettings(int source) {
        IntentUtil.openNetworkSetting(this, source, true);
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    /**
     * Restarts from the first page, the same way as reloadData and onRefresh.
     */
    @Override
    public void onRetry() {
        isRefresh = true;
        offset = 0;
        stateView.showLoading();
        RankPresenter.getInstance().loadRankList(bookId, rankType, offset, rankLimit, requestTag);
    }

    @Override
    public void reloadData() {
        isRefresh = true;
        offset = 0;
        stateView.showLoading();
        RankPresenter.getInstance().loadRankList(bookId, rankType, offset, rankLimit, requestTag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankList(RewardRankRespBean rsp) {
        if (!requestTag.equals(rsp.getTag())) {
            return;
        }
        // Both refresh animations are stopped whatever the outcome.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        List<RewardRankRespBean.DataBean.RankBean> list = new ArrayList<>();
        RewardRankRespBean.DataBean.RankBean selfRank = null;
        // A code of 0 means success. A null payload ends paging, leaves list empty and falls
        // through to the empty-result branch.
        if (rsp.getCode() == 0) {
            RewardRankRespBean.DataBean data = rsp.getData();
            if (data != null) {
                selfRank = data.user;
                list = data.items;
                // Each first-page response replaces the reference list that loadMoreUsers slices.
                userRanks = data.user_ranks;
            } else {
                hasMore = false;
            }
        } else {
            // On an error with rows already shown, those rows are kept, and the empty list then
            // leads to stateView.hide().
            if (this.rankList == null || this.rankList.isEmpty()) {
                stateView.showRetry();
                return;
            }
        }

        //初始化用户排名
        if (selfRank != null) {
            this.selfRank = selfRank;
            SelfRankDateEvent selfRankDateEvent = new SelfRankDateEvent();
            selfRankDateEvent.setData(selfRank);
            selfRankDateEvent.setMessage(getTypeSuffix());
            EventBus.getDefault().post(selfRankDateEvent);
        }

        if (list != null && !list.isEmpty()) {
            // A refresh replaces the rows, while any other response appends them.
            if (isRefresh) {
                if (this.rankList == null) {
                    this.rankList = new ArrayList<>();
                }
                this.rankList.clear();
                this.rankList.addAll(list);
            } else {
                if (this.rankList == null) {
                    this.rankList = new ArrayList<>();
                }
                this.rankList.addAll(list);
            }

            refreshAdapter();

            stateView.hide();
        } else {
            // With no rows at all, refreshAdapter shows the no-data state itself and returns, so
            // the adapter is not given new data here.
            if (this.rankList == null || this.rankList.isEmpty()) {
                refreshAdapter();
                stateView.showNoData(tipsText);
            } else {
                stateView.hide();
            }
        }
    }

    /**
     * 根据列表数据刷新列表展示
     */
    private void refreshAdapter() {
        if (rankItems == null) {
            rankItems = new ArrayList<>();
        }

        rankItems.clear();
        if (rankList != null) {
            rankItems.addAll(rankList);
        }

        if (rankItems.size() == 0) {
            stateView.showNoData(tipsText);
            return;
        }

        // A trailing item built with -2 follows the real rows; it is added only when at least one
        // real row exists.
        rankItems.add(new RewardRankRespBean.DataBean.RankBean(-2));
        adapter.setData(rankItems);
        adapter.notifyDataSetChanged();

        // 判断下是否还有更多了
        int current = rankList == null ? 0 : rankList.size();

        int all = userRanks == null ? 0 : userRanks.size();
        // For example, 50 loaded rows against 200 reference users keeps paging on, while 200 of
        // 200 stops it.
        hasMore = current < all;
        reportVipExpose();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankUsers(RankUsersRespBean rsp) {
        if (!requestTag.equals(rsp.getTag())) {
            return;
        }

        // isLoadingMore is cleared before the result is checked, so after a failure the next
        // downward scroll can try the same slice again.
        refreshLayout.finishLoadMore();
        isLoadingMore = false;

        if (rsp.getCode() == 0) {
            RankUsersRespBean.DataBean data = rsp.getData();
            List<RewardRankRespBean.DataBean.RankBean> list = data.items;
            if (rankList == null) {
                rankList = new ArrayList<>();
            }

            // The rows are appended in response order after the rows already loaded.
            rankList.addAll(list);
            refreshAdapter();
        } else {
            // On failure rankList is unchanged and only a toast is shown.
            ToastUtil.show(R.string.load_failed_retry);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh requests the first page again without showing the loading state.
        isRefresh = true;
        offset = 0;
        RankPresenter.getInstance().loadRankList(bookId, rankType, offset, rankLimit, requestTag);
    }

    /**
     * 按参考用户列表每次最多再加载 20 个用户
     */
    public void loadMoreUsers() {
        // Blocks further scroll triggers until handleRankUsers runs.
        isLoadingMore = true;
        // From the scroll listener, this runs only after refreshAdapter has set hasMore, which
        // holds only while current < all, so the slice is never empty there.
        int current = rankList.size();
        int maybeNext = current + 20;
        int all = userRanks.size();
        // For example, with 50 rows and 200 reference users the slice is 50 to 70; with 190 rows
        // it is 190 to 200.
        int endPosition = Math.min(maybeNext, all);

        // 结束位置不超过参考列表长度
        List<RewardRankRespBean.DataBean.SimpleUserRank> nextRankUsers = userRanks.subList(current, endPosition);
        RankPresenter.getInstance().loadRankUsers(nextRankUsers, requestTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (stateView != null) {
            // Results are passed on to the state view, which can launch network settings through
            // openNetworkSettings.
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
