/*
 * Shows the user's reward history as a paged list grouped under per-day section headers. Requests
 * go out through AccountManager.loadRewardHistory with an offset and page size, and results come
 * back as events handled on the main thread in handleRewardHistory. The isRefreshing flag, set
 * just before each request, decides whether a response replaces the list or is appended to it.
 * dateIndexMap gives each day a sequential header id for SectionDecoration, so it is cleared
 * whenever the list is replaced and extended whenever rows are appended. StateView covers the
 * loading, no-data and retry states.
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

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter3;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.RespBean.RewardHistoryRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.SectionDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardHistoryFragment extends BaseFragment implements OnRefreshLoadMoreListener, StateView.StateListener {

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter3<RewardHistoryRespBean.DataBean.ItemsBean> adapter;
    private LinearLayoutManager layoutManager;
    private RefreshLayout refreshLayout;
    private StateView stateView;
    private View rootView;

    /**
     * Index of the first record to request: 0 for the first load, a refresh or a retry, and the
     * current row count for load more.
     */
    private int offset = 0;
    private int pageSize = 20;

    /**
     * True means the next response replaces the list and false means it is appended; the response
     * handler has no other way to tell which action started the request.
     */
    private boolean isRefreshing = true;
    /**
     * Maps each formatted day to an id in order of first appearance, so rows on days A, A, B give
     * A→0 and B→1. getHeaderId returns these ids, so rows that share a day share one header.
     */
    private HashMap<String, Integer> dateIndexMap = new HashMap<>();

    private void clearDateIndex() {
        dateIndexMap.clear();
    }

    /**
     * First load. offset is reset to 0 and isRefreshing set true, so the response replaces the
     * list.
     */
    private void requestHistory() {
        isRefreshing = true;
        offset = 0;
        stateView.showLoading();
        AccountManager.getInstance().loadRewardHistory(offset, pageSize, false);
    }

    private void initAdapter() {
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new BaseRecyclerAdapter3<RewardHistoryRespBean.DataBean.ItemsBean>(getContext(), 0, R.layout.item_charge_content_layout, R.layout.item_charge_title_layout) {

            @Override
            public void convert(int itemType, final ViewHolder holder, int index, final RewardHistoryRespBean.DataBean.ItemsBean bean) {
                holder.setText(R.id.tv_content_title, bean.getTitle());
                holder.setText(R.id.tv_content_date, DateUtils.formatDateTime(bean.getCreated()));
                // A zero amount hides the coupon text. Otherwise it shows the reduce prefix, the
                // amount and the suffix, so an amount of 5 reads prefix + "5" + suffix; the gift
                // field below follows the same rule.
                if (bean.getAmount() != 0) {
                    holder.setText(R.id.tv_content_coupon, getString(R.string.reduce)+bean.getAmount()+getString(R.string.gold1));
                    holder.getView(R.id.tv_content_coupon).setVisibility(View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_content_coupon, "");
                    holder.getView(R.id.tv_content_coupon).setVisibility(View.GONE);
                }
                if (bean.getCoupon_amount() != 0) {
                    holder.setText(R.id.tv_content_gift, getString(R.string.reduce)+bean.getCoupon_amount()+getString(R.string.gold2_ex));
                    holder.getView(R.id.tv_content_gift).setVisibility(View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_content_gift, "");
                    holder.getView(R.id.tv_content_gift).setVisibility(View.GONE);
                }

                holder.setViewClickListener(R.id.tv_content_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatReporter.getInstance().recordBookshelfPath("wkr16201");
                        IntentUtil.openBookDetail(context, bean.getBook_id(), bean.getBook_name());
                    }
                });
                // The split line under a row shows only when the next row falls on the same day,
                // so the last row and the last row of each day have none. Any exception from the
                // neighbour lookup is printed and binding carries on.
                try {
                    if (index == adapter.getItemCount() - 1) {
                        holder.setVisibility(R.id.split_line, View.GONE);
                    } else {
                        String dateCur = DateUtils.formatDate(bean.getCreated());
                        String dateNext = index + 1 < adapter.getItemCount() ? DateUtils.formatDate(adapter.getItem(index + 1).getCreated()) : "";
                        if (TextUtils.equals(dateCur, dateNext)) {
                            holder.setVisibility(R.id.split_line, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.split_line, View.GONE);
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void convertHeader(ViewHolder holder, int index, RewardHistoryRespBean.DataBean.ItemsBean bean) {
                holder.setText(R.id.tv_title, DateUtils.formatDate(bean.getCreated()));
            }

            @Override
            public long getHeaderId(int index, RewardHistoryRespBean.DataBean.ItemsBean bean) {
                // Reads the id that buildDateIndex stored, so every bound row's day must already
                // be in the map.
                return dateIndexMap.get(DateUtils.formatDate(bean.getCreated()));
            }
        };
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter.setStyle(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        final SectionDecoration decoration = new SectionDecoration(adapter);
        recyclerView.addItemDecoration(decoration);
        // The decoration caches header data, so the cache is dropped on each full data-set change
        // to keep headers in step with the rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.clearCache();
            }
        });
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.src_refresh);
        recyclerView = rootView.findViewById(R.id.history_recyclerview);
        stateView = rootView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
        initAdapter();
    }

    /**
     * Only unseen days get an id, and the id is the map size at insert time, so ids continue
     * across pages: with {A:0, B:1} already stored, a page on days B and C adds C:2.
     */
    private void buildDateIndex(List<RewardHistoryRespBean.DataBean.ItemsBean> items) {
        for (int i = 0; i < items.size(); i++) {
            String date = DateUtils.formatDate(items.get(i).getCreated());
            if (!dateIndexMap.containsKey(date)) {
                dateIndexMap.put(date, dateIndexMap.size());
            }
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefreshing = false;
        // The next page starts right after the last loaded row, so with 40 rows the request asks
        // from offset 40.
        offset = adapter.getItemCount();
        AccountManager.getInstance().loadRewardHistory(offset, pageSize, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        isRefreshing = true;
        offset = 0;
        AccountManager.getInstance().loadRewardHistory(offset, pageSize, false);
    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(RewardHistoryFragment.this, requestCode, true);
    }

    @Override
    public void onRetry() {
        isRefreshing = true;
        offset = 0;
        stateView.showLoading();
        AccountManager.getInstance().loadRewardHistory(offset, pageSize, false);
    }

    @Override
    protected String getPageName() {
        return "RewardHistoryFragment";
    }

    @Override
    protected String getPageCode() {
        return "wkr162";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardHistory(RewardHistoryRespBean bean) {
        // Both indicators are stopped whichever action started the request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (bean.getCode() == 0) {
            List<RewardHistoryRespBean.DataBean.ItemsBean> items = bean.getData().getItems();
            // An empty refresh shows no-data and clears the rows and the index. A non-empty
            // refresh replaces the rows, clears the no-more-data flag so paging can resume, and
            // rebuilds the index from scratch.
            if (isRefreshing) {
                if (null == items || items.isEmpty()) {
                    stateView.showNoData();
                    adapter.setData(new ArrayList<RewardHistoryRespBean.DataBean.ItemsBean>());
                    clearDateIndex();
                } else {
                    adapter.setData(items);
                    refreshLayout.setNoMoreData(false);
                    stateView.hide();
                    clearDateIndex();
                    buildDateIndex(items);
                }
            } else {
                // An empty page after load more marks the end of the data; the rows already shown
                // stay.
                if (null == items || items.isEmpty()) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    adapter.addData(bean.getData().getItems());
                    buildDateIndex(items);
                }
            }
        } else {
            // On failure only a refresh clears the list and shows retry, so a failed load more
            // keeps its rows. Codes -3 and -1 get their own toasts, and any other code shows none.
            if (isRefreshing) {
                stateView.showRetry();
                adapter.setData(new ArrayList<RewardHistoryRespBean.DataBean.ItemsBean>());
                clearDateIndex();
            }
            if (bean.getCode() == -3) {
                ToastUtil.show(getContext(), R.string.network_exception_tips);
            } else if (bean.getCode() == -1) {
                ToastUtil.show(getContext(), R.string.load_failed_retry);
            }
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
        rootView = inflater.inflate(R.layout.fragment_reward_history_layout, container, false);
        initViews();
        // The first request is sent only after the views and adapter exist, because the response
        // handler uses refreshLayout, stateView and adapter.
        requestHistory();
        return rootView;
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public void onEmptyClick() {

    }
}
