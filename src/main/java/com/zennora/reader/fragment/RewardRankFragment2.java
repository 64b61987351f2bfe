/*
 * Shows a book's reward ranking in a three-column grid, with a panel for the current user's own
 * rank. The first load, a refresh, a retry and a click on the empty state each request up to 100
 * entries through RankPresenter with this instance's tag, and both event handlers drop responses
 * carrying another tag. The list response also brings user_ranks. When scrolling down near the
 * end, the next 20 of those entries are sent to loadRankUsers and the returned rows are appended
 * to rankItems. updateRankList copies rankItems into a padded, reordered displayItems for the
 * adapter. Exposure stats are sent only while setVisibleToUser has marked the page visible.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.activity.RewardRankActivity;
import com.zennora.reader.adapter.RankItemDecoration3;
import com.zennora.reader.adapter.RewardRankAdapter;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.RankUsersRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardRankRespBean;
import com.zennora.reader.mvp.presenter.RankPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardRankFragment2 extends BaseFragment implements StateView.StateListener, OnRefreshListener {
    /**
     * Class name plus creation time, so each instance's requests and responses carry their own
     * tag.
     */
    private String tag = RewardRankActivity.class.getSimpleName() + System.currentTimeMillis();
    private int bookId;
    private int rankType;
    /**
     * rankItems holds every fetched entry in server order, and displayItems is the padded,
     * reordered copy given to the adapter, rebuilt on each update.
     */
    private List<RewardRankRespBean.DataBean.RankBean> rankItems = new ArrayList<>();
    private List<RewardRankRespBean.DataBean.RankBean> displayItems = new ArrayList<>();
    private RewardRankRespBean.DataBean.RankBean myRank;
    /**
     * Entries from the list response. Its size sets hasMore, and loadMoreUsers pages through it.
     */
    private List<RewardRankRespBean.DataBean.SimpleUserRank> userRanks;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RewardRankAdapter rankAdapter;
    private StateView stateView;
    private int offset = 0;
    private boolean isRefreshing = true;
    private View selfContributionView;
    private TextView rankTv;
    private ImageView vipIcon;
    private ImageView avatarView;
    private TextView nickNameTv;
    private TextView pointTv;
    private TextView pointTipsTv;
    private TextView rewardBtn;
    private ImageView userLevelLogo;
    private boolean isVisibleToUser;
    /**
     * True while loaded rows are fewer than userRanks entries; the scroll listener checks it
     * together with isLoadingMore.
     */
    private boolean hasMore = true;
    private boolean isLoadingMore = false;

    public static RewardRankFragment2 newInstance(int bookId, int type) {
        Bundle args = new Bundle();
        args.putInt("wkwfreader.intent.extra.BOOK_ID", bookId);
        args.putInt("wkwfreader.intent.extra.RANK_TYPE", type);
        RewardRankFragment2 fragment = new RewardRankFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs both after binding the panel and on visibility changes, so whichever happens last sends
     * the exposure once both conditions hold.
     */
    private void reportMyRankExposure() {
        if (isVisibleToUser && myRank != null) {
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr10101" + getStatSuffix(),
                    "wkr1010101" + getStatSuffix(), -1, query(), System.currentTimeMillis(), -1, null);
        }
    }

    /**
     * Sends one VIP exposure per call when any displayed entry has is_vip equal to 1.
     */
    private void reportVipExposure() {
        if (isVisibleToUser) {
            if (displayItems == null || displayItems.isEmpty()) {
                return;
            }
            boolean containsVip = false;
            for (RewardRankRespBean.DataBean.RankBean rankBean : displayItems) {
                if (rankBean != null && rankBean.is_vip == 1) {
                    containsVip = true;
                    break;
                }
            }
            if (containsVip) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr10101" + getStatSuffix(),
                        "wkr1010102" + getStatSuffix(), -1, query(), System.currentTimeMillis(), -1, null);
            }
        }
    }

    /**
     * rankType 0 gives "_tr" and any other value gives "_wr"; the suffix is added to the page code
     * and every stat item code.
     */
    private String getStatSuffix() {
        if (rankType == 0) {
            return "_tr";
        } else {
            return "_wr";
        }
    }

    private void updateRankList() {
        if (displayItems == null) {
            displayItems = new ArrayList<>();
        }
        displayItems.clear();
        if (rankItems != null) {
            displayItems.addAll(rankItems);
        }

        // Fewer than three entries are padded with RankBean(-1) up to three. The entry at index 1
        // then moves to the front, and a RankBean(-2) is appended. So [A] becomes [pad, A, pad,
        // -2], and [A, B, C, D] becomes [B, A, C, D, -2].
        if (displayItems.size() == 0) {
            stateView.showNoData();
            // Returns before the adapter is updated, so the adapter keeps its previous list and
            // hasMore is left unchanged.
            return;
        } else if (displayItems.size() == 1) {
            displayItems.add(new RewardRankRespBean.DataBean.RankBean(-1));
            displayItems.add(new RewardRankRespBean.DataBean.RankBean(-1));
        } else if (displayItems.size() == 2) {
            displayItems.add(new RewardRankRespBean.DataBean.RankBean(-1));
        }
        RewardRankRespBean.DataBean.RankBean tmpRank = displayItems.remove(1);
        displayItems.add(0, tmpRank);
        displayItems.add(new RewardRankRespBean.DataBean.RankBean(-2));
        rankAdapter.setRankList(displayItems);
        rankAdapter.notifyDataSetChanged();
        int itemNum = rankItems == null ? 0 : rankItems.size();
        int userRankNum = userRanks == null ? 0 : userRanks.size();
        // With 100 loaded rows and 250 user ranks this is true; once the counts match it turns
        // false and scroll loading stops.
        hasMore = itemNum < userRankNum;
        reportVipExposure();
    }

    private void bindMyRank() {
        // Without rank data the whole panel is hidden and nothing else is bound.
        if (myRank == null) {
            selfContributionView.setVisibility(View.GONE);
            return;
        } else {
            selfContributionView.setVisibility(View.VISIBLE);
        }
        // A rank of 0 or less uses the label style with a 25dp margin and wrap-content width. The
        // gap text appears only when both contribution and diff_contribution are positive, so a
        // diff of 30 puts 30 in the text. A positive rank shows the number in a fixed 25dp width
        // with a 28dp margin.
        if (myRank.rank <= 0) {
            rankTv.setText(" 未上榜 ");
            rankTv.setTextColor(getResources().getColor(R.color.white_main));
            rankTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            rankTv.setBackgroundColor(getResources().getColor(R.color.vip_gold1));
            if (myRank.contribution > 0) {
                if (myRank.diff_contribution > 0) {
                    pointTipsTv.setText("距上榜" + myRank.diff_contribution + "点");
                    pointTipsTv.setVisibility(View.VISIBLE);
                } else {
                    pointTipsTv.setVisibility(View.GONE);
                }
            } else {
                // 未上榜且无贡献度时，隐藏距上榜xx点文本
                pointTipsTv.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rankTv.getLayoutParams();
            lp.leftMargin = (DensityUtil.dp2px(25));
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rankTv.setLayoutParams(lp);
        } else {
            rankTv.setText(String.valueOf(myRank.rank));
            rankTv.setTextColor(getResources().getColor(R.color.red_main));
            rankTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            rankTv.setBackgroundColor(getResources().getColor(R.color.transparent));
            pointTipsTv.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rankTv.getLayoutParams();
            lp.leftMargin = (DensityUtil.dp2px(28));
            lp.width = DensityUtil.dp2px(25);
            rankTv.setLayoutParams(lp);

        }
        nickNameTv.setText(myRank.nick_name);
        // An empty URL skips loading, and the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(myRank.avatar)) {
            GlideUtils.loadImgFromUrlAsBitmap(getContext(), myRank.avatar, avatarView, R.drawable.default_avatar);
        }

        // VIP styling needs both the entry's flag and the account's VIP switch, and it shrinks the
        // avatar from the 24 dimension to the 20 dimension.
        if (myRank.is_vip == 1 && UserManager.getUserAccount().isVipOpen()) {
            nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_vip_rank, 0);
            vipIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            params.width = (int) (getResources().getDimension(R.dimen.element_margin_20));
            params.height = (int) (getResources().getDimension(R.dimen.element_margin_20));
            avatarView.setLayoutParams(params);
        } else {
            vipIcon.setVisibility(View.GONE);
            nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            params.width = (int) (getResources().getDimension(R.dimen.element_margin_24));
            params.height = (int) (getResources().getDimension(R.dimen.element_margin_24));
            avatarView.setLayoutParams(params);
        }

        // When the level logo shows, the nickname gets 30dp of right padding so its text leaves
        // room for the logo.
        if (DeviceUtils.hasUserLevel()) {
            userLevelLogo.setVisibility(View.VISIBLE);
            userLevelLogo.setImageResource(DeviceUtils.getUserLevelIcon());
            int pedding = DensityUtil.dp2px(30);
            nickNameTv.setPadding(0, 0, pedding, 0);
        } else {
            userLevelLogo.setVisibility(View.GONE);
            nickNameTv.setPadding(0, 0, 0, 0);
        }
        // A contribution of zero or less leaves the points text empty.
        if (myRank.contribution > 0) {
            pointTv.setText(myRank.contribution + "点");
        } else {
            pointTv.setText("");
        }
        reportMyRankExposure();
    }

    /**
     * Asks for details of userRanks entries from index rankItems.size() onward, at most 20 and
     * capped at the list end. With 100 rows loaded and 130 entries the batch is 100..119; with 110
     * entries it is 100..109.
     */
    private void loadMoreUsers() {
        isRefreshing = false;
        // Blocks the scroll listener from starting another batch until handleRankUsers clears the
        // flag.
        isLoadingMore = true;
        int userCount = rankItems.size();
        int loadCount = 20;
        int endIndex = Math.min(userCount + loadCount, userRanks.size());
        List<RewardRankRespBean.DataBean.SimpleUserRank> users = userRanks.subList(userCount, endIndex);
        RankPresenter.getInstance().loadRankUsers(users, tag);
    }

    /**
     * Called by the host when visibility changes; it re-sends both exposures when they apply.
     */
    public void setVisibleToUser(boolean visible) {
        isVisibleToUser = visible;
        reportMyRankExposure();
        reportVipExposure();
    }

    @Override
    public void onRetry() {
        isRefreshing = true;
        offset = 0;
        stateView.showLoading();
        RankPresenter.getInstance().loadRankList(bookId, rankType, offset, 100, tag);
    }

    @Override
    protected String getPageName() {
        return "RewardRankFragment";
    }

    @Override
    protected String getPageCode() {
        return "wkr101" + getStatSuffix();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        isRefreshing = true;
        offset = 0;
        RankPresenter.getInstance().loadRankList(bookId, rankType, offset, 100, tag);
    }

    @Override
    public void onEmptyClick() {
        isRefreshing = true;
        offset = 0;
        stateView.showLoading();
        RankPresenter.getInstance().loadRankList(bookId, rankType, offset, 100, tag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankList(RewardRankRespBean bean) {
        // Responses tagged by other instances are ignored.
        if (!(tag.equals(bean.getTag()))) {
            return;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        List<RewardRankRespBean.DataBean.RankBean> items = new ArrayList<>();
        // A local that shadows the field. The field and panel change only when the response
        // carries a non-null user, so the previous panel stays otherwise.
        RewardRankRespBean.DataBean.RankBean myRank = null;
        if (bean.getCode() == 0) {
            RewardRankRespBean.DataBean data = bean.getData();
            if (data != null) {
                myRank = data.user;
                items = data.items;
                userRanks = data.user_ranks;
            } else {
                hasMore = false;
            }
        } else {
            // A failure with nothing loaded shows retry and stops. With rows already loaded it
            // falls through with no items, so the list is kept.
            if (rankItems == null || rankItems.isEmpty()) {
                stateView.showRetry();
                return;
            }
        }
        if (myRank != null) {
            this.myRank = myRank;
            bindMyRank();
        }

        // An empty page changes the display only when nothing is loaded yet, which ends in the
        // no-data state.
        if (items == null || items.isEmpty()) {
            if (rankItems == null || rankItems.isEmpty()) {
                updateRankList();
                stateView.showNoData();
            }
        } else {
            // A refresh replaces the loaded rows, and any other response appends to them.
            if (isRefreshing) {
                if (rankItems == null) {
                    rankItems = new ArrayList<>();
                }
                rankItems.clear();
                rankItems.addAll(items);
            } else {
                if (rankItems == null) {
                    rankItems = new ArrayList<>();
                }
                rankItems.addAll(items);
            }
            updateRankList();
            stateView.hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankUsers(RankUsersRespBean bean) {
        if (!(tag.equals(bean.getTag()))) {
            return;
        }
        refreshLayout.finishLoadMore();
        isLoadingMore = false;
        if (bean.getCode() == 0) {
            // New rows are appended and the display rebuilt, which also recomputes hasMore.
            List<RewardRankRespBean.DataBean.RankBean> items = bean.getData().items;
            if (rankItems == null) {
                rankItems = new ArrayList<>();
            }
            rankItems.addAll(items);
            updateRankList();
        } else {
            // isLoadingMore is already cleared above, so a later scroll can try the same batch
            // again.
            ToastUtil.show(R.string.load_failed_retry);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        stateView.showLoading();
        // The first load; onViewCreated has already bound refreshLayout, stateView and
        // rankAdapter.
        RankPresenter.getInstance().loadRankList(bookId, rankType, offset, 100, tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (stateView != null) {
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing key leaves bookId or rankType at 0.
        if (args != null && args.containsKey("wkwfreader.intent.extra.BOOK_ID")) {
            bookId = args.getInt("wkwfreader.intent.extra.BOOK_ID", -1);
        }
        if (args != null && args.containsKey("wkwfreader.intent.extra.RANK_TYPE")) {
            rankType = args.getInt("wkwfreader.intent.extra.RANK_TYPE", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_rank, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.src_refresh);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.rank_list_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RankItemDecoration3());
        rankAdapter = new RewardRankAdapter(getContext(), 1, new RewardRankAdapter.OnRankItemClickListener() {
            @Override
            public void onRankClick(int position, RewardRankRespBean.DataBean.RankBean bean) {
                // Only VIP entries react to a click, and only when the account's VIP switch is on:
                // they open the VIP page and report the click.
                if (bean.is_vip == 1 && UserManager.getUserAccount().isVipOpen()) {
                    IntentUtil.openVip(RewardRankFragment2.this, "wkr1010102" + getStatSuffix());
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr10101" + getStatSuffix(),
                            "wkr1010102" + getStatSuffix(), -1, query(), System.currentTimeMillis(), -1, null);
                }
            }
        });
        recyclerView.setAdapter(rankAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On a downward scroll with more entries and no batch in flight, a batch starts
                // once the last visible position reaches rankItems.size() minus 5, which is
                // position 95 with 100 rows.
                if (rankAdapter.getItemCount() > 0 && dy > 0) {
                    if (hasMore && !isLoadingMore) {
                        int lastPosition = layoutManager.findLastVisibleItemPosition();
                        int last = (rankItems == null ? 0 : rankItems.size()) - 5;
                        if (lastPosition >= last) {
                            loadMoreUsers();
                        }
                    }
                }
            }
        });
        selfContributionView = view.findViewById(R.id.my_self_contribution);
        rankTv = view.findViewById(R.id.rank_tv);
        vipIcon = view.findViewById(R.id.icon_vip_around);
        avatarView = view.findViewById(R.id.iv_avatar);
        nickNameTv = view.findViewById(R.id.nick_name);
        pointTv = view.findViewById(R.id.point_tv);
        pointTipsTv = view.findViewById(R.id.point_tips_tv);
        rewardBtn = view.findViewById(R.id.reward_btn);
        userLevelLogo = view.findViewById(R.id.userlevel_logo);
        rewardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr10101" + getStatSuffix(),
                        "wkr1010101" + getStatSuffix(), -1, query(), System.currentTimeMillis(), -1, null);
                // Hands the item code back as an OK result, then closes the screen through the
                // activity's back handling.
                Intent intent = new Intent();
                intent.putExtra("wkwfreader.intent.extra.FROM_ITEM_CODE", "wkr1010101" + getStatSuffix());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().onBackPressed();
            }
        });
        stateView = view.findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(RewardRankFragment2.this, requestCode, true);
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }
}
