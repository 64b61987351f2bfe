/*
 * Shows the signed-in user's coupon history as a list with pull-to-refresh and load-more. Each
 * request goes to AccountManager.loadCoupons with an item offset and a page size of 15. The reply
 * arrives on the main thread as a CouponHistoryRespBean in handleCouponHistory, which merges it
 * into the coupons list and updates the state view. currentPage and isRefresh are shared state:
 * whichever caller issues a request sets them first, and the reply handler reads isRefresh to
 * decide between replacing the list and appending to it.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BookCouponAdapter;
import com.zennora.reader.adapter.CouponItemDecoration;
import com.zennora.reader.event.UserChangedUpdatedEvent;
import com.zennora.reader.mvp.model.RespBean.CouponHistoryRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponHistoryFragment extends BaseFragment implements StateView.StateListener, OnRefreshLoadMoreListener {

    private static final String TAG_NAME = CouponHistoryFragment.class.getSimpleName();
    private StateView stateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BookCouponAdapter couponAdapter;
    /**
     * Accumulated coupons, created on the first non-empty reply and handed to the adapter again on
     * each refreshList.
     */
    private List<CouponHistoryRespBean.DataBean.ItemsBean> coupons;

    private View rootView;

    /**
     * Despite its name this is an item offset, not a page index: it is 0 for a first load and the
     * number of loaded coupons for load-more.
     */
    private int currentPage = 0;
    /**
     * Starts true so that the first reply replaces the list; onLoadMore sets it to false and the
     * other request paths set it back to true.
     */
    private boolean isRefresh = true;

    public static CouponHistoryFragment newInstance() {

        Bundle args = new Bundle();

        CouponHistoryFragment fragment = new CouponHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after findViews, because it uses recyclerView and stateView; it starts the first
     * load at offset 0 behind the loading view.
     */
    private void initRecyclerView() {
        couponAdapter = new BookCouponAdapter(getActivity());
        recyclerView.addItemDecoration(new CouponItemDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(couponAdapter);
        stateView.showLoading();
        AccountManager.getInstance().loadCoupons(currentPage, 15);
    }

    private void findViews() {
        refreshLayout = rootView.findViewById(R.id.srl_coupon);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView = rootView.findViewById(R.id.rv_coupon);
        stateView = rootView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    /**
     * Relies on couponAdapter, which initRecyclerView creates during onCreateView.
     */
    public void refreshList() {
        couponAdapter.setData(coupons);
        couponAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getPageName() {
        return TAG_NAME;
    }

    @Override
    protected String getPageCode() {
        return "wkr34";
    }


    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    /**
     * A retry starts again from offset 0 and shows the loading view while it waits.
     */
    @Override
    public void onRetry() {
        currentPage = 0;
        isRefresh = true;
        stateView.showLoading();
        AccountManager.getInstance().loadCoupons(currentPage, 15);
    }

    @Override
    public void onEmptyClick() {
        IntentUtil.startLogin(getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCouponHistory(CouponHistoryRespBean respBean) {
        // Both spinners are stopped because the reply does not say whether a refresh or a
        // load-more asked for it.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        stateView.hide();
        List<CouponHistoryRespBean.DataBean.ItemsBean> items = null;
        if (respBean.getCode() == 0) {
            if (respBean.getData() != null) {
                items = respBean.getData().getItems();
            }
        } else {
            // A failure while coupons are already shown skips this early return, so the list stays
            // as it is and only the refresh-related steps below run.
            if (coupons == null || coupons.isEmpty()) {
                stateView.showRetry();
                return;
            }
        }
        // A refresh clears any earlier end-of-list flag. A load-more that succeeds with no items
        // sets the flag, so further load-more gestures stop.
        if (isRefresh) {
            refreshLayout.setNoMoreData(false);
        } else if (respBean.getCode() == 0 && (items == null || items.isEmpty())) {
            refreshLayout.setNoMoreData(true);
        }
        // An empty refresh clears the current list and a failed page leaves it alone; no-data
        // appears when the list is empty.
        if (items != null && !items.isEmpty()) {
            if (isRefresh) {
                if (coupons == null) {
                    coupons = new ArrayList<>();
                }
                coupons.clear();
                coupons.addAll(items);
            } else {
                if (coupons == null) {
                    coupons = new ArrayList<>();
                }
                coupons.addAll(items);
            }
            refreshList();
        } else {
            // This clears only on a successful refresh; a failed refresh or load-more leaves the
            // existing coupons untouched.
            if (isRefresh && respBean.getCode() == 0 && coupons != null) {
                coupons.clear();
                refreshList();
            }
            if (coupons == null || coupons.isEmpty()) {
                stateView.showNoData();
            }
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Example: with 30 coupons loaded, the next request asks for offset 30 and 15 items, and
        // the reply is appended.
        isRefresh = false;
        // the next page starts after the items already loaded
        currentPage = coupons != null ? coupons.size() : 0;
        AccountManager.getInstance().loadCoupons(currentPage, 15);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        currentPage = 0;
        isRefresh = true;
        AccountManager.getInstance().loadCoupons(currentPage, 15);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginUserChange(UserChangedUpdatedEvent event) {
        // A change of signed-in user reloads from offset 0, so a successful reply with items
        // replaces the previous user's list.
        isRefresh = true;
        currentPage = 0;
        AccountManager.getInstance().loadCoupons(currentPage, 15);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The guard matters because a result can arrive before onCreateView has set stateView.
        if (stateView != null) {
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gift_coupon_layout, container, false);
        findViews();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        // Passing this fragment means the settings result comes back through onActivityResult,
        // which forwards it to the state view.
        IntentUtil.openNetworkSetting(CouponHistoryFragment.this, requestCode, true);
    }
}
