/*
 * Shows the user's coupons in a paged, pull-to-refresh list and sends show and click stats for
 * them. Pages are requested through AccountManager.loadMyCoupons with an offset and a limit of 20.
 * The result arrives on the main thread in handleMyCouponList, which replaces or extends coupons
 * depending on the refreshing flag the requester set. refreshAdapter then rebuilds validCoupons,
 * the list that the adapter and the exposure code index into, by inserting one placeholder row
 * before the first coupon whose status is 1, 2 or 3. Login, VIP, read-status and voucher events,
 * as well as a first recharge seen in onResume, restart loading from the first page.
 */
package com.zennora.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.adapter.CouponAdapter2;
import com.zennora.reader.adapter.CouponItemDecoration;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.UserChangedUpdatedEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.CouponListRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class CouponListFragment extends BaseFragment implements StateView.StateListener, OnRefreshLoadMoreListener {
    private static final String TAG = CouponListFragment.class.getSimpleName();

    private View rootView;
    private StateView stateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CouponAdapter2 couponAdapter;

    /**
     * Raw rows from every page loaded so far, in server order. Its size is the offset for the next
     * page.
     */
    private List<CouponBean> coupons = new ArrayList<>();
    /**
     * What the adapter shows: coupons plus at most one placeholder row. Positions after the
     * placeholder are one higher than the same coupon's index in coupons.
     */
    private List<CouponBean> validCoupons = new ArrayList<>();

    private int offset = 0;
    /**
     * Tells handleMyCouponList whether the pending response replaces coupons (true) or is appended
     * to them (false). It starts true, so the initial load from initList is treated as a refresh.
     */
    private boolean refreshing = true;
    /**
     * Recharge total taken when the list was built. onResume reloads once this goes from 0 to
     * above 0.
     */
    int lastTotalCharge = 0;

    /**
     * Receives adapter positions of rows that scroll into view. The placeholder, coupons with
     * status 1, 2 or 3 and rows without a link send no show event, with the same filters
     * reportVisibleExposure applies.
     */
    private ExposureScrollListener exposureListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int exposed) {
            // While hidden nothing is reported here. setUserVisibleHint covers the rows already on
            // screen once the fragment turns visible.
            if(!getUserVisibleHint()){
                return;
            }
            if (exposed < 0) {
                return;
            }
            CouponBean couponBean = validCoupons.get(exposed);
            if (couponBean == null) {
                return;
            }

            try {
                if (TextUtils.equals(couponBean.id, "invalid_id" + "-1")) {
                    return;
                }
                int status = couponBean.status;
                if (status == 1 || status == 2 || status == 3) {
                    return;
                }
                String url = couponBean.link_url;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                JSONObject extObject = new JSONObject();
                extObject.put("coupon_id", couponBean.id);
                extObject.put("coupon_original_id", couponBean.voucher_id);
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(), getPageCode(), "wkr10801", "wkr1080101", -1, query(),
                                System.currentTimeMillis(), -1, extObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });


    /**
     * Needs rootView to be inflated first. It runs before initList, which uses recyclerView and
     * stateView.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.srl_coupon);
        refreshLayout.setOnRefreshLoadMoreListener(this);

        recyclerView = rootView.findViewById(R.id.rv_coupon);

        stateView = rootView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    public static CouponListFragment newInstance() {
        Bundle bundle = new Bundle();
        CouponListFragment fragment = new CouponListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Offset 0 together with refreshing=true makes the response clear coupons, re-enable load more
     * and reset exposure tracking.
     */
    private void loadFirstPage() {
        refreshing = true;
        offset = 0;
        int limit = 20;
        AccountManager.getInstance().loadMyCoupons(offset, limit);
    }

    /**
     * Sends show events for the rows on screen at the moment the fragment becomes visible, using
     * the same filters as the scroll callback.
     */
    private void reportVisibleExposure(){
        if(recyclerView == null){
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if(layoutManager == null){
            return;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // Covers an empty list, where both positions are NO_POSITION (-1).
        if (firstPosition < 0 || lastPosition < firstPosition) {
            return;
        }
        // The upper bound is inclusive, so the last visible row is reported too.
        for (int i = firstPosition; i <= lastPosition; i++) {
            int exposed = i;
            // Positions index validCoupons, the adapter's list, so the placeholder takes up a
            // position of its own.
            CouponBean couponBean = validCoupons.get(exposed);
            if (couponBean == null) {
                continue;
            }

            try {
                if (TextUtils.equals(couponBean.id, "invalid_id" + "-1")) {
                    // These checks skip only the row that fails one; the scan goes on.
                    continue;
                }
                int status = couponBean.status;
                if (status == 1 || status == 2 || status == 3) {
                    continue;
                }
                String url = couponBean.link_url;
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                JSONObject extObject = new JSONObject();
                extObject.put("coupon_id", couponBean.id);
                extObject.put("coupon_original_id", couponBean.voucher_id);
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(), getPageCode(), "wkr10801", "wkr1080101", -1, query(),
                                System.currentTimeMillis(), -1, extObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: statuses [0, 0, 2, 3] give [c0, c1, placeholder, c2, c3]. Only the first coupon
     * with status 1, 2 or 3 gets a placeholder before it, and when no coupon has such a status no
     * placeholder is added.
     */
    private void filterValidCoupons(){
        if (validCoupons == null) {
            validCoupons = new ArrayList<>();
        }
        validCoupons.clear();
        boolean hasInsertInValiTipView = false;
        for (CouponBean couponBean :
                coupons) {
            if (!hasInsertInValiTipView) {
                if (couponBean.status == 1 || couponBean.status == 2 || couponBean.status == 3) {
                    //这时插入一个占位数据在list中
                    CouponBean empty = new CouponBean();
                    // The exposure checks skip any row carrying this exact id.
                    empty.id = "invalid_id" + "-1";
                    validCoupons.add(empty);
                    hasInsertInValiTipView = true;
                }
            }
            validCoupons.add(couponBean);
        }
    }

    /**
     * Needs to run after every change to coupons, because validCoupons is rebuilt only here.
     */
    private void refreshAdapter() {
        filterValidCoupons();

        couponAdapter.setData(validCoupons);
        couponAdapter.notifyDataSetChanged();
    }

    private void initList() {
        // Snapshots the recharge total for the check in onResume.
        lastTotalCharge = UserManager.getUserAccount().total_charge;
        couponAdapter = new CouponAdapter2(getActivity());
        RecyclerView.ItemDecoration itemDecoration = new CouponItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(couponAdapter);
        recyclerView.addOnScrollListener(exposureListener);


        // A click is reported first, even when the coupon has no link. The link is then
        // URL-decoded and given a source parameter. Example: "a%3Fb%3D1" decodes to "a?b=1" and
        // becomes "a?b=1&source=wkr1080101", while a link without "?" gets "?source=wkr1080101"
        // instead.
        couponAdapter.setOnCouponClickListener(new CouponAdapter2.OnCouponClickListener() {
            @Override
            public void onCouponClick(int position, CouponBean couponBean) {
                try {
                    JSONObject extObject = new JSONObject();
                    extObject.put("coupon_id", couponBean.id);
                    extObject.put("coupon_original_id", couponBean.voucher_id);
                    StatReporter.getInstance()
                            .reportNativeClick(getExtSourceId(), getPageCode(), "wkr10801", "wkr1080101", -1, query(),
                                    System.currentTimeMillis(), -1, extObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(couponBean.link_url)) {
                    return;
                }
                String url = URLDecoder.decode(couponBean.link_url);
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                if (url.contains("?")) {
                    url += "&source=wkr1080101";
                } else {
                    url += "?source=wkr1080101";
                }

                IntentUtil.openUrl(getActivity(), url);
            }
        });

        // The initial request uses offset 0 with refreshing still true, so its response goes
        // through the replace path.
        stateView.showLoading();

        int limit = 20;
        AccountManager.getInstance().loadMyCoupons(offset, limit);
    }

    /**
     * The next offset is the count of raw rows held, not validCoupons' size, so the placeholder
     * does not shift paging. Example: with 40 rows loaded the next request asks from offset 40.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        refreshing = false;
        int limit = 20;
        if (coupons == null) {
            offset = 0;
        } else {
            offset = coupons.size();
        }
        AccountManager.getInstance().loadMyCoupons(offset, limit);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadFirstPage();
    }

    @Override
    public void onRetry() {
        loadFirstPage();
        stateView.showLoading();
    }

    /**
     * Opens the sign-in screen with an empty ext source id.
     */
    @Override
    public void onEmptyClick() {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        intent.putExtra("sign_in_ext_source_id", "");
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEnjoyReadStatusChangedEvent(EnjoyReadStatusChangedEvent event) {
        loadFirstPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginUserChange(UserChangedUpdatedEvent event) {
        loadFirstPage();
    }

    /**
     * Every response stops both spinners and hides the state view. A failing response while
     * nothing is held switches to the retry view and stops there. A failing response while rows
     * are held keeps them on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMyCouponList(CouponListRespBean respBean) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        stateView.hide();

        List<CouponBean> tmpRows = null;
        if (respBean.getCode() == 0) {
            if (respBean.getData() != null) {
                tmpRows = respBean.getData().getItems();
            }
        } else if (coupons == null || coupons.isEmpty()) {
            stateView.showRetry();
            return;
        }

        // A refresh re-enables load more and clears exposure history. An empty successful append
        // marks the end of the list.
        if (refreshing) {
            refreshLayout.setNoMoreData(false);
            exposureListener.resetExposure(recyclerView);
        } else if (respBean.getCode() == 0 && (tmpRows == null || tmpRows.isEmpty())) {
            refreshLayout.setNoMoreData(true);
        }

        // A successful reload replaces the coupons, even when it returns no rows.
        if ((tmpRows != null && !tmpRows.isEmpty()) || (refreshing && respBean.getCode() == 0)) {
            if (refreshing) {
                if (coupons == null) {
                    coupons = new ArrayList<>();
                }
                coupons.clear();
                if (tmpRows != null) {
                    coupons.addAll(tmpRows);
                }
            } else {
                if (coupons == null) {
                    coupons = new ArrayList<>();
                }
                // tmpRows is non-empty here, because when refreshing is false only the first half
                // of the condition can have held.
                coupons.addAll(tmpRows);
            }
            refreshAdapter();
        }
        // Empty after merging, including after a successful refresh that returned no rows, shows
        // the no-data view.
        if (coupons == null || coupons.isEmpty()) {
            stateView.showNoData();
        }

        // The adapter is reset after each refresh response, and also in onDestroy.
        if (refreshing) {
            if (couponAdapter != null) {
                couponAdapter.reset();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStateChangedEvent(VipStatusChangedEvent event) {
        loadFirstPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherChangeEvent(VoucherChangeEvent event) {
        // Only voucher events that carry a voucher id cause a reload.
        if (event != null && !TextUtils.isEmpty(event.getVoucherId())) {
            loadFirstPage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (stateView != null) {
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_coupon_layout, container, false);
        initViews();
        initList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (couponAdapter != null) {
            couponAdapter.reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once, when the account goes from no recharge to some. lastTotalCharge then holds
        // a positive value, so later resumes skip this.
        if(lastTotalCharge==0 && UserManager.getUserAccount().total_charge > 0){
            loadFirstPage();
            lastTotalCharge = UserManager.getUserAccount().total_charge;
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }


    @Override
    protected String getPageCode() {
        return "wkr108";
    }

    @Override
    protected boolean needsStat() {
        return true;
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(this, requestCode, true);
    }

    /**
     * Becoming visible reports the rows that are already on screen. Becoming hidden does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser){
            return;
        }
        reportVisibleExposure();
    }
}
