/*
 * Shows a contribution leaderboard in a three-column grid, with a separate row for the current
 * user's own rank. setupList sends the first request for 200 entries through RankPresenter with
 * this instance's tag. handleRankList stores the entries, the user's own entry and the user_ranks
 * list, whose size bounds how many entries exist. Scrolling near the end calls loadMoreRanks,
 * which asks for details of the next 20 user_ranks entries, and handleRankUsers appends them. Each
 * change to rankItems goes through refreshAdapterData, which derives the padded and reordered list
 * the adapter shows. Exposure and click events go to StatReporter with codes suffixed by the rank
 * type, and exposures are sent only while visibleToUser is true.
 */
package com.zennora.reader.fragment;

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

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.activity.RewardBookRankActivity;
import com.zennora.reader.adapter.RankItemDecoration3;
import com.zennora.reader.adapter.RewardRankAdapter;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.presenter.RankPresenter;
import com.zennora.reader.mvp.model.RespBean.RankUsersRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardAllRankRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardRankRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardAllRankFragment extends BaseFragment implements StateView.StateListener,
        View.OnClickListener, OnRefreshListener {

    private View rootView;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View selfContributionView;
    private TextView rankTextView;
    private ImageView vipAroundIcon;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView pointTextView;
    private TextView pointTipsView;
    private TextView rewardButton;
    private ImageView userLevelLogo;
    private StateView stateView;//状态视图

    /**
     * A tag unique to this instance, built from its creation time. Both event handlers ignore
     * responses whose tag differs, so each instance handles only the replies to its own requests.
     */
    private String tag = "RewardAllRankFragment" + System.currentTimeMillis();
    /**
     * The current user's own entry. It is replaced only when a response carries a non-null user.
     */
    private RewardRankRespBean.DataBean.RankBean myRank;

    /**
     * The list handed to the adapter. It is rebuilt from rankItems on every refresh and holds
     * placeholder and trailing entries, so it is not a record of the loaded data.
     */
    private List<RewardRankRespBean.DataBean.RankBean> rankList;
    /**
     * The real entries loaded so far, in server order; its size is the point where the next
     * load-more slice begins.
     */
    private List<RewardRankRespBean.DataBean.RankBean> rankItems = new ArrayList<>();
    /**
     * Taken from each successful first-page response; its size is the number of entries that can
     * be loaded, and loadMoreRanks takes its slices from it.
     */
    private List<RewardRankRespBean.DataBean.SimpleUserRank> userRanks;

    private RewardRankAdapter rankAdapter;
    /**
     * The offset field is only ever 0 here. rankType 0 selects the "_tr" suffix, and any other
     * value selects "_wr".
     */
    private int offset = 0, rankType;
    /**
     * refresh chooses between replacing and appending in handleRankList; hasMore stays true while
     * fewer entries are loaded than user_ranks lists; loadingMore stops the scroll listener from
     * firing a second request while one is pending.
     */
    private boolean refresh = true, hasMore = true, loadingMore = false;
    private boolean visibleToUser;

    private void setupList() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RankItemDecoration3());
        // Only a click on a VIP entry, and only while the VIP feature is open in config, does
        // anything: it opens the VIP page and reports the click with the type-suffixed codes.
        rankAdapter = new RewardRankAdapter(getActivity(),
                2,
                new RewardRankAdapter.OnRankItemClickListener() {
                    @Override
                    public void onRankClick(int position, RewardRankRespBean.DataBean.RankBean rankBean) {
                        if (rankBean.is_vip == 1 && UserManager.getConfig().isVipOpen()) {
                            IntentUtil.openVip(RewardAllRankFragment.this,
                                    "wkr1030102" + getTypeSuffix());
                            //埋点
                            StatReporter.getInstance().reportNativeClick(
                                    getExtSourceId(),
                                    getPageCode(),
                                    "wkr10301" + getTypeSuffix(),
                                    "wkr1030102" + getTypeSuffix(),
                                    -1,
                                    null,
                                    System.currentTimeMillis(),
                                    -1,
                                    null);
                        }
                    }
                });
        recyclerView.setAdapter(rankAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls with items present can trigger a load. The load starts
                // once the last visible position is within five of the number of real entries:
                // with 200 loaded, reaching position 195 calls loadMoreRanks.
                if (rankAdapter.getItemCount() > 0 && dy > 0) {
                    if (hasMore && !loadingMore) {
                        int last = layoutManager.findLastVisibleItemPosition();
                        int count = rankItems == null ? 0 : rankItems.size();
                        if (last >= count - 5) {
                            loadMoreRanks();
                        }
                    }
                }
            }
        });
        stateView.showLoading();
        // The first request asks for 200 entries from offset 0.
        RankPresenter.getInstance().loadAllRankList(rankType, offset, 200, tag);
    }

    private void findViews() {
        refreshLayout = rootView.findViewById(R.id.src_refresh);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.rank_list_rv);
        selfContributionView = rootView.findViewById(R.id.my_self_contribution);
        rankTextView = rootView.findViewById(R.id.rank_tv);
        vipAroundIcon = rootView.findViewById(R.id.icon_vip_around);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        nickNameView = rootView.findViewById(R.id.nick_name);
        pointTextView = rootView.findViewById(R.id.point_tv);
        pointTipsView = rootView.findViewById(R.id.point_tips_tv);
        rewardButton = rootView.findViewById(R.id.reward_btn);
        userLevelLogo = rootView.findViewById(R.id.userlevel_logo);
        rewardButton.setOnClickListener(this);
        stateView = rootView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    /**
     * The rank type goes into the arguments, which onCreate reads back; arguments survive
     * recreation of the fragment.
     */
    public static RewardAllRankFragment newInstance(int rankType) {
        RewardAllRankFragment fragment = new RewardAllRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("wkwfreader.intent.extra.RANK_TYPE", rankType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getPageCode() {
        // The page code carries the same type suffix as every stat code in this fragment.
        return "wkr103" + getTypeSuffix();
    }

    @Override
    protected String getPageName() {
        return "RewardAllRankFragment";
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    /**
     * 曝光（我的排名）
     */
    private void reportMyRankExposure() {
        // Reports an exposure of the user's own row only while visible, and only when the user has
        // an entry with rank 0 or below, which is the "未上榜" state bindMyRank shows.
        if (!visibleToUser) {
            return;
        }
        if (myRank != null && myRank.rank <= 0) {
            //埋点
            StatReporter.getInstance().reportShow(
                    getExtSourceId(),
                    getPageCode(),
                    "wkr10301" + getTypeSuffix(),
                    "wkr1030101" + getTypeSuffix(),
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1,
                    null);
        }
    }

    /**
     * 曝光（VIP光环）
     */
    private void reportVipExposure() {
        // Sends one exposure report if any entry in the displayed list is VIP; placeholder entries
        // take part in the scan as well. Each call that finds a VIP reports again, and calls come
        // from every adapter refresh and every visibility change.
        if (!visibleToUser) {
            return;
        }
        if (rankList == null || rankList.isEmpty()) {
            return;
        }
        boolean hasVip = false;
        for (RewardRankRespBean.DataBean.RankBean rank : rankList) {
            if (rank != null) {
                if (rank.is_vip == 1) {
                    hasVip = true;
                    break;
                }
            }
        }
        if (hasVip) {
            //埋点
            StatReporter.getInstance().reportShow(
                    getExtSourceId(),
                    getPageCode(),
                    "wkr10301" + getTypeSuffix(),
                    "wkr1030102" + getTypeSuffix(),
                    -1,
                    null,
                    System.currentTimeMillis(),
                    -1,
                    null);
        }
    }

    private String getTypeSuffix() {
        if (rankType == 0) {
            return "_tr";
        } else {
            return "_wr";
        }
    }

    private void refreshAdapterData() {
        // Rebuilds the displayed list from rankItems. Fewer than three entries are padded with
        // RankBean(-1) to three. The first two entries are then swapped and a RankBean(-2) is
        // appended. Example: [A] becomes [A,P,P], then [P,A,P], then [P,A,P,T]; [1,2,3,4] becomes
        // [2,1,3,4,T], so in the first grid row the first-place entry sits in the middle column.
        if (rankList == null) {
            rankList = new ArrayList<>();
        }
        rankList.clear();
        if (this.rankItems != null) {
            rankList.addAll(this.rankItems);
        }
        // With no entries the no-data view is shown and the method returns early, before the
        // adapter, hasMore or the VIP exposure are touched.
        if (rankList.size() == 0) {
            stateView.showNoData();
            return;
        }
        //不足三条时补占位项
        if (rankList.size() == 1) {
            rankList.add(new RewardRankRespBean.DataBean.RankBean(-1));
            rankList.add(new RewardRankRespBean.DataBean.RankBean(-1));
        } else if (rankList.size() == 2) {
            rankList.add(new RewardRankRespBean.DataBean.RankBean(-1));
        }
        //交换前两条数据
        RewardRankRespBean.DataBean.RankBean top2 = rankList.remove(1);
        rankList.add(0, top2);
        //末尾追加一项
        rankList.add(new RewardRankRespBean.DataBean.RankBean(-2));
        rankAdapter.setRankList(rankList);
        rankAdapter.notifyDataSetChanged();
        int size1 = rankItems == null ? 0 : rankItems.size();
        int size2 = userRanks == null ? 0 : userRanks.size();
        // Example: 220 entries loaded out of 230 in user_ranks leaves hasMore true; reaching 230
        // turns it false.
        hasMore = size1 < size2;
        reportVipExposure();
    }

    private void bindMyRank() {
        // The own-rank row is hidden when there is no user entry.
        if (myRank == null) {
            selfContributionView.setVisibility(View.GONE);
            return;
        }
        selfContributionView.setVisibility(View.VISIBLE);
        // An unranked user (rank 0 or below) gets a gold "未上榜" badge of wrap-content width with a
        // 25dp margin. The "距上榜 N点" tip appears only when the user has contributed something and
        // the gap is positive. The reward button is set to 74dp wide.
        if (myRank.rank <= 0) {
            rankTextView.setText(" 未上榜 ");
            rankTextView.setTextColor(getResources().getColor(R.color.white_main));
            rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            rankTextView.setBackgroundColor(getResources().getColor(R.color.vip_gold1));
            if (myRank.contribution > 0) {
                if (myRank.diff_contribution > 0) {
                    pointTipsView.setText("距上榜" + myRank.diff_contribution + "点");
                    pointTipsView.setVisibility(View.VISIBLE);
                } else {
                    pointTipsView.setVisibility(View.GONE);
                }
            } else {
                pointTipsView.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rankTextView.getLayoutParams();
            layoutParams1.leftMargin = DensityUtil.dp2px(25.0f);
            layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rankTextView.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rewardButton.getLayoutParams();
            layoutParams2.width = DensityUtil.dp2px(74.0f);
            rewardButton.setLayoutParams(layoutParams2);
        } else {
            // A ranked user gets the rank number in red, in a fixed 25dp-wide transparent badge
            // with a 28dp margin. The tip is hidden, and the reward button is given width 0 and a
            // 16dp left margin.
            rankTextView.setText(String.valueOf(myRank.rank));
            rankTextView.setTextColor(getResources().getColor(R.color.red_main));
            rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            rankTextView.setBackgroundColor(getResources().getColor(R.color.transparent));
            pointTipsView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rankTextView.getLayoutParams();
            layoutParams1.leftMargin = DensityUtil.dp2px(28.0f);
            layoutParams1.width = DensityUtil.dp2px(25.0f);
            rankTextView.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rewardButton.getLayoutParams();
            layoutParams2.width = DensityUtil.dp2px(0.0f);
            layoutParams2.leftMargin = DensityUtil.dp2px(16.0f);
            rewardButton.setLayoutParams(layoutParams2);
        }
        nickNameView.setText(myRank.nick_name);
        // The avatar is loaded only when a URL is present; otherwise the view keeps whatever image
        // it already had.
        if (!TextUtils.isEmpty(myRank.avatar)) {
            GlideUtils.loadImgFromUrlAsBitmap(getActivity(), myRank.avatar, avatarView, R.drawable.default_avatar);
        }

        // The VIP badge and the ring icon show only when the entry is VIP and the feature is open
        // in config. In that case the avatar uses the element_margin_20 size; otherwise it uses
        // element_margin_24.
        if (myRank.is_vip == 1 && UserManager.getConfig().isVipOpen()) {
            nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_vip_rank, 0);
            vipAroundIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(R.dimen.element_margin_20);
            layoutParams.height = (int) getResources().getDimension(R.dimen.element_margin_20);
            avatarView.setLayoutParams(layoutParams);
        } else {
            vipAroundIcon.setVisibility(View.GONE);
            nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(R.dimen.element_margin_24);
            layoutParams.height = (int) getResources().getDimension(R.dimen.element_margin_24);
            avatarView.setLayoutParams(layoutParams);
        }
        // While the user-level logo is shown, the nickname is padded by 30dp at its end.
        if (DeviceUtils.hasUserLevel()) {
            userLevelLogo.setVisibility(View.VISIBLE);
            userLevelLogo.setImageResource(DeviceUtils.getUserLevelIcon());
            nickNameView.setPadding(0, 0, DensityUtil.dp2px(30.0f), 0);
        } else {
            userLevelLogo.setVisibility(View.GONE);
            nickNameView.setPadding(0, 0, 0, 0);
        }
        if (myRank.contribution > 0) {
            // Shown as "N点" only for a positive contribution; otherwise the text is cleared.
            pointTextView.setText(myRank.contribution + "点");
        } else {
            pointTextView.setText("");
        }
        // Called on each bind, so a new own-rank entry is reported once more if visible.
        reportMyRankExposure();
    }

    /**
     * Called by the host as visibility changes. Both exposures are checked at once, so becoming
     * visible reports data that arrived while the fragment was hidden.
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;
        reportMyRankExposure();
        reportVipExposure();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads the first 200 entries, and the response replaces rankItems.
        refresh = true;
        offset = 0;
        RankPresenter.getInstance().loadAllRankList(rankType, offset, 200, tag);
    }

    @Override
    public void onRetry() {
        refresh = true;
        offset = 0;
        stateView.showLoading();
        RankPresenter.getInstance().loadAllRankList(rankType, offset, 200, tag);
    }

    @Override
    public void onEmptyClick() {
        refresh = true;
        offset = 0;
        stateView.showLoading();
        RankPresenter.getInstance().loadAllRankList(rankType, offset, 200, tag);
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(this, requestCode, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankList(RewardAllRankRespBean respBean) {
        // Order of handling: a failure with nothing loaded shows retry and stops there; a failure
        // with entries already loaded keeps the list unchanged. A success without data clears
        // hasMore. The own-rank row is rebound only when a user entry came back. Non-empty items
        // replace rankItems when refresh is set and are appended when it is not.
        if (!tag.equals(respBean.getTag())) {
            return;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        RewardRankRespBean.DataBean.RankBean user = null;
        List<RewardRankRespBean.DataBean.RankBean> items = new ArrayList<>();
        if (respBean.getCode() == 0) {
            RewardRankRespBean.DataBean dataBean = respBean.getData();
            if (dataBean != null) {
                user = dataBean.user;
                items = dataBean.items;
                // Replaced on every successful response that has data, which resets the range
                // loadMoreRanks slices from.
                userRanks = dataBean.user_ranks;
            } else {
                hasMore = false;
            }
        } else {
            if (rankItems == null || rankItems.isEmpty()) {//尚无数据时加载失败
                stateView.showRetry();
                return;
            }
        }
        if (user != null) {
            myRank = user;
            bindMyRank();
        }
        if (items == null || items.isEmpty()) {
            // With nothing loaded before or now, refreshAdapterData takes its empty path, which
            // shows the no-data view.
            if (rankItems == null || rankItems.isEmpty()) {
                refreshAdapterData();
                stateView.showNoData();
            }
        } else {
            if (refresh) {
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
            refreshAdapterData();
            stateView.hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankUsers(RankUsersRespBean respBean) {
        if (!tag.equals(respBean.getTag())) {
            return;
        }
        refreshLayout.finishLoadMore();
        loadingMore = false;
        if (respBean.getCode() == 0) {
            RankUsersRespBean.DataBean dataBean = respBean.getData();
            List<RewardRankRespBean.DataBean.RankBean> items = dataBean.items;
            if (rankItems == null) {
                rankItems = new ArrayList<>();
            }
            rankItems.addAll(items);
            refreshAdapterData();
        } else {
            ToastUtil.show(R.string.load_failed_retry);
        }
    }

    public void loadMoreRanks() {
        //request user_ranks
        refresh = false;
        loadingMore = true;
        int offset = rankItems.size();
        int endIndex = Math.min(offset + 20, userRanks.size());
        List<RewardRankRespBean.DataBean.SimpleUserRank> ranks = userRanks.subList(offset, endIndex);
        RankPresenter.getInstance().loadRankUsers(ranks, tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (stateView != null) {
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rewardButton) {
            //埋点
            StatReporter.getInstance().reportNativeClick(
                    getExtSourceId(),
                    getPageCode(),
                    "wkr10301" + getTypeSuffix(),
                    "wkr1030101" + getTypeSuffix(),
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1,
                    null);
            if (getActivity() instanceof RewardBookRankActivity) {
                ((RewardBookRankActivity) getActivity()).openRewardDialog();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without the argument rankType keeps its default of 0, which selects the "_tr" codes.
        if (bundle != null && bundle.containsKey("wkwfreader.intent.extra.RANK_TYPE")) {
            rankType = bundle.getInt("wkwfreader.intent.extra.RANK_TYPE", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_rank_layout, container, false);
        // findViews must come first, because setupList uses recyclerView and stateView and starts
        // the first load.
        findViews();
        setupList();
        return rootView;
    }

}
