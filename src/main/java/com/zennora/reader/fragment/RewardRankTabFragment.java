/*
 * Holds two RewardAllRankFragment children in one container, a week board created with type 1 and
 * another board created with type 0, and switches between them by hiding and showing so that
 * neither child is removed. On view creation it looks up existing children by tag before building
 * any, then opens the week tab. Its own visibility, reported by the base class through
 * onVisibilityChanged, is recorded and passed to whichever child is current. The explain popup
 * icon is shown only while the week tab is selected.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.RankExplainPopup;

/**
 * 打赏排行选项卡页面
 */
public class RewardRankTabFragment extends BaseFragment implements View.OnClickListener {
    private TextView weekTab, masterTab;
    private ImageView explainIcon;
    private RewardAllRankFragment weekFragment, masterFragment;
    private RewardAllRankFragment currentFragment;
    /**
     * Updated only in onVisibilityChanged; switchTab passes visibility on to the children only
     * when this is true.
     */
    private boolean isVisibleToUser;
    private static final String TAG_WEEK = "reward_rank_week";
    private static final String TAG_MASTER = "reward_rank_master";

    public static RewardRankTabFragment newInstance() {
        RewardRankTabFragment f = new RewardRankTabFragment();
        return f;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_user_reward_rank, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        weekTab = view.findViewById(R.id.tv_tab_week);
        weekTab.setOnClickListener(this);
        masterTab = view.findViewById(R.id.tv_tab_master);
        masterTab.setOnClickListener(this);
        explainIcon = view.findViewById(R.id.iv_week_rank_explain);
        explainIcon.setOnClickListener(this);

        // After recreation the child manager may already hold children under these tags, and
        // reusing them means switchTab does not add them again.
        weekFragment = (RewardAllRankFragment) getChildFragmentManager().findFragmentByTag(TAG_WEEK);
        masterFragment = (RewardAllRankFragment) getChildFragmentManager().findFragmentByTag(TAG_MASTER);
        switchTab(1);
    }

    private void switchTab(int type) {
        // type 为 1 时显示周榜，否则显示另一个榜单
        RewardAllRankFragment showFragment;
        RewardAllRankFragment hideFragment;
        // Each child is created on its first selection and reused afterwards.
        if (1 == type) {
            if (weekFragment == null) {
                weekFragment = RewardAllRankFragment.newInstance(type);
            }
            showFragment = currentFragment = weekFragment;
            hideFragment = masterFragment;

            weekTab.setSelected(true);
            masterTab.setSelected(false);
        } else {
            if (masterFragment == null) {
                masterFragment = RewardAllRankFragment.newInstance(type);
            }
            showFragment = currentFragment = masterFragment;
            hideFragment = weekFragment;

            weekTab.setSelected(false);
            masterTab.setSelected(true);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (hideFragment != null) {
            transaction.hide(hideFragment);
        }
        // A child is added only once, under the tag that matches its field, so the lookup in
        // onViewCreated can find it later.
        if (!showFragment.isAdded()) {
            transaction.add(R.id.fl_fragment_container, showFragment,
                    showFragment == weekFragment ? TAG_WEEK : TAG_MASTER);
        }
        transaction.show(showFragment);
        transaction.commit();

        // When this page is visible, the hidden child is told it is hidden before the shown child
        // is told it is visible.
        if (isVisibleToUser) {
            if (hideFragment != null) {
                hideFragment.setVisibleToUser(false);
            }
            showFragment.setVisibleToUser(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_week:
                // Clicking the tab that is already selected does nothing.
                if (v.isSelected()) return;

                // The explain icon is tied to the week tab and is hidden for the other board.
                explainIcon.setVisibility(View.VISIBLE);
                switchTab(1);
                break;
            case R.id.tv_tab_master:
                if (v.isSelected()) return;

                explainIcon.setVisibility(View.GONE);
                switchTab(0);
                break;
            case R.id.iv_week_rank_explain:
                RankExplainPopup explainPopup = new RankExplainPopup(getContext());
                // The popup drops down from the icon, shifted 179dp to the left and 2dp down.
                PopupWindowCompat.showAsDropDown(explainPopup, v, -DensityUtil.dp2px(179.0F),
                        DensityUtil.dp2px(2.0F), Gravity.START);
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "AllUserRewardRankFragment";
    }

    @Override
    protected String getStatPageId() {
        // Statistics are turned off for this container, so it has no page id.
        return null;
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return true;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Only becoming visible is passed on to the current child; when this page is hidden, the
        // children are not notified.
        if (isVisibleToUser && currentFragment != null) {
            currentFragment.setVisibleToUser(true);
        }
    }
}
