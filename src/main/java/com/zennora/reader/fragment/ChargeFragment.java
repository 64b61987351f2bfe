/*
 * Shows the user's charge history as a paged list grouped under date headers. onCreateView builds
 * the adapter and sends the first request through AccountManager, and every result comes back as a
 * ChargeHistoryRespBean event to handleChargeHistory. The `refreshing` flag, set just before each
 * request, tells the handler whether the response replaces the list or is appended to it.
 * dateIndexMap gives each formatted date a header id: it is rebuilt when the list is replaced,
 * extended when a page is appended, and read by getHeaderId so that items from the same day share
 * one header. StateView covers the loading, no-data and retry states.
 */
package com.zennora.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter3;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.RespBean.ChargeHistoryRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.SectionDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充值记录页面
 */
public class ChargeFragment extends BaseFragment implements OnRefreshLoadMoreListener, StateView.StateListener {

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;//状态视图
    private LinearLayoutManager layoutManager;

    private BaseRecyclerAdapter3<ChargeHistoryRespBean.DataBean.ItemsBean> adapter;
    /**
     * offset is the index of the first record to request: 0 for a fresh load, and the current
     * adapter count for load more (20 items shown means the next request starts at 20). Each
     * request asks for pageSize records.
     */
    private int offset = 0, pageSize = 20;
    /**
     * Read by handleChargeHistory to choose between replacing the list (true) and appending to it
     * (false), so it must be set before every request.
     */
    private boolean refreshing = true;
    /**
     * Maps a formatted date to its header id; ids are 0, 1, 2… in the order each date first
     * appears.
     */
    private HashMap<String, Integer> dateIndexMap = new HashMap<>();

    /**
     * Must run whenever the adapter's data is replaced, so that ids start again from 0 for the new
     * list.
     */
    private void clearDateIndex() {
        dateIndexMap.clear();
    }

    private void setupRecyclerView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);//刷新监听
        adapter.setStyle(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The decoration draws headers from the adapter and keeps a cache; a full data change
        // drops that cache so headers are worked out again from the new data. Only onChanged is
        // overridden, so range notifications leave the cache as it is.
        final SectionDecoration itemDecoration = new SectionDecoration(adapter);
        recyclerView.addItemDecoration(itemDecoration);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                itemDecoration.clearCache();
            }
        });
    }

    private void findViews() {
        refreshLayout = rootView.findViewById(R.id.srl_charge);
        recyclerView = rootView.findViewById(R.id.fragment_charge_recyclerview);
        stateView = rootView.findViewById(R.id.stateView);
    }

    /**
     * Each date not seen before gets the current map size as its id, and a date already present
     * keeps its id. Example: dates A, A, B, then an appended page with B, C gives A=0, B=1, C=2,
     * so the B items on both pages fall under one header.
     */
    private void buildDateIndex(List<ChargeHistoryRespBean.DataBean.ItemsBean> data) {
        for (int i = 0; i < data.size(); i++) {
            String date = DateUtils.formatDate(data.get(i).getCreated());
            if (!dateIndexMap.containsKey(date)) {
                dateIndexMap.put(date, dateIndexMap.size());
            }
        }
    }

    @Override
    protected String getPageName() {
        return "ChargeFragment";
    }

    @Override
    protected String getPageCode() {
        return "wkr15";
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    //加载更多
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        refreshing = false;
        // Continues from the number of items the adapter holds, so the next page starts right
        // after the loaded ones.
        offset = adapter.getItemCount();
        AccountManager.getInstance().loadChargeHistory(offset, pageSize, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Starts again from the first page; the response will replace the list and rebuild the
        // date index.
        offset = 0;
        refreshing = true;
        AccountManager.getInstance().loadChargeHistory(offset, pageSize, false);
    }

    @Override
    public void openNetworkSettings(int type) {
        IntentUtil.openNetworkSetting(this, type, true);
    }

    /**
     * Retry from the StateView starts over from the first page, in the same way as
     * pull-to-refresh.
     */
    @Override
    public void onRetry() {
        offset = 0;
        refreshing = true;
        AccountManager.getInstance().loadChargeHistory(offset, pageSize, false);
    }

    @Override
    public void onEmptyClick() {
        if (getActivity() != null) {
            IntentUtil.startLogin(getActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeHistory(ChargeHistoryRespBean respBean) {
        // Both indicators are finished because the handler does not track whether the request came
        // from refresh or from load more.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (respBean.getCode() == 0) {
            List<ChargeHistoryRespBean.DataBean.ItemsBean> data = respBean.getData().getItems();
            // On a refresh, an empty result clears the list and the index and shows the no-data
            // view. A non-empty result replaces the data and lifts any earlier end-of-list mark,
            // because more pages may follow a new first page.
            if (refreshing) {
                if (data == null || data.isEmpty()) {
                    stateView.showNoData();
                    adapter.setData(new ArrayList<ChargeHistoryRespBean.DataBean.ItemsBean>());
                    clearDateIndex();
                } else {
                    adapter.setData(data);
                    refreshLayout.setNoMoreData(false);
                    stateView.hide();
                    clearDateIndex();
                    // The index is rebuilt after setData, so getHeaderId finds an entry for every
                    // item now loaded.
                    buildDateIndex(data);
                }
            } else {
                if (data == null || data.isEmpty()) {
                    // An empty later page marks the end of the list, so the refresh layout stops
                    // offering load more.
                    refreshLayout.setNoMoreData(true);
                } else {
                    adapter.addData(respBean.getData().getItems());
                    buildDateIndex(data);
                }
            }
        } else {
            // A failed refresh empties the list and shows retry. A failed load more keeps what is
            // already shown and only gets the toast below.
            if (refreshing) {
                adapter.setData(new ArrayList<ChargeHistoryRespBean.DataBean.ItemsBean>());
                clearDateIndex();
                stateView.showRetry();
            }
            // Code -3 shows a network message and -1 a load-failed message; any other non-zero
            // code shows no toast.
            if (respBean.getCode() == -3) {
                ToastUtil.show(getContext(), R.string.network_exception_tips);
            } else if (respBean.getCode() == -1) {
                ToastUtil.show(getContext(), R.string.load_failed_retry);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The StateView is given every activity result this fragment receives.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paging state is reset whenever the view is rebuilt, because the fields outlive the view.
        offset = 0;
        refreshing = true;
        rootView = inflater.inflate(R.layout.fragment_charge, container, false);
        findViews();
        layoutManager = new LinearLayoutManager(getContext());
        // The adapter inflates item_charge_content_layout for records and item_charge_title_layout
        // for date headers.
        adapter = new BaseRecyclerAdapter3<ChargeHistoryRespBean.DataBean.ItemsBean>(getContext(), 0, R.layout.item_charge_content_layout, R.layout.item_charge_title_layout) {
            @Override
            public void convert(int index, ViewHolder holder, final int position, ChargeHistoryRespBean.DataBean.ItemsBean item) {
                holder.setText(R.id.tv_content_title, item.getPay_way());
                holder.setText(R.id.tv_content_date, DateUtils.formatDateTime(item.getCreated()));
                StringBuilder stringBuilder = new StringBuilder();
                int amount = item.getAmount();
                // A positive amount is shown in one of two ways. For type 2 it is the optional pay
                // title, then the amount passed through MoneyUtils.formatAmount, then "元". Any
                // other type gives "+", the raw amount and the gold1 string, so type 1 with amount
                // 100 reads "+100" plus gold1. An amount of zero or less hides the view.
                if (amount > 0) {
                    if (item.getType() == 2) {
                        String payTitle = item.getPay_title();
                        if (!TextUtils.isEmpty(payTitle)) {
                            stringBuilder.append(payTitle);
                            stringBuilder.append(" ");
                        }
                        stringBuilder.append(MoneyUtils.formatAmount(amount));
                        stringBuilder.append("元");
                    } else {
                        stringBuilder.append("+");
                        stringBuilder.append(amount);
                        stringBuilder.append(getString(R.string.gold1));
                    }
                    holder.setText(R.id.tv_content_coupon, stringBuilder.toString());
                    holder.getView(R.id.tv_content_coupon).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_content_coupon).setVisibility(View.GONE);
                }
                // Any non-zero coupon amount is shown between the plus and gold2_ex strings. The
                // text is cleared when hidden because holders are reused.
                if (item.getCoupon_amount() != 0) {
                    holder.setText(R.id.tv_content_gift, getString(R.string.plus) + item.getCoupon_amount() + getString(R.string.gold2_ex));
                    holder.getView(R.id.tv_content_gift).setVisibility(View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_content_gift, "");
                    holder.getView(R.id.tv_content_gift).setVisibility(View.GONE);
                }
                try {
                    // The last item never gets a split line. Any other item gets one only when the
                    // next item falls on the same day, so no line is drawn where a new date header
                    // begins.
                    if (position == adapter.getItemCount() - 1) {
                        holder.setVisibility(R.id.split_line, View.GONE);
                    } else {
                        String day = DateUtils.formatDate(item.getCreated());//当前条目日期
                        int index2 = position + 1;//下一个
                        String nextDay = index2 < adapter.getItemCount() ? DateUtils.formatDate(adapter.getItem(index2).getCreated()) : "";//下一个日期
                        if (TextUtils.equals(day, nextDay)) {//如果日期相同显示分割线
                            holder.setVisibility(R.id.split_line, View.VISIBLE);
                        } else {//如果日期不同
                            holder.setVisibility(R.id.split_line, View.GONE);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void convertHeader(ViewHolder holder, int position, ChargeHistoryRespBean.DataBean.ItemsBean item) {
                // The header text is the formatted date of the item the adapter passes in.
                holder.setText(R.id.tv_title, DateUtils.formatDate(item.getCreated()));
            }

            @Override
            public long getHeaderId(int position, ChargeHistoryRespBean.DataBean.ItemsBean item) {
                // Items with the same formatted date return the same id, which is how the
                // decoration groups them. This depends on handleChargeHistory having indexed the
                // dates of all loaded items.
                return dateIndexMap.get(DateUtils.formatDate(item.getCreated()));
            }
        };

        // Needs layoutManager and the adapter to be assigned first.
        setupRecyclerView();
        stateView.setStateListener(this);
        // The loading view stays until handleChargeHistory replaces it with the list, no-data or
        // retry.
        stateView.showLoading();
        AccountManager.getInstance().loadChargeHistory(offset, pageSize, false);
        return rootView;
    }
}
