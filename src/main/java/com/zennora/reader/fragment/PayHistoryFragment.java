/*
 * Lists the user's pay history in day sections, paging 20 records at a time through AccountManager
 * and receiving each page as a PayHistoryRespBean on the main thread. Section ids come from
 * dateIndexMap, which is cleared on each refresh result and filled in the order days appear, and
 * SectionDecoration draws the headers from them. Tapping a record's sub-title toggles a
 * ConsumeDetailPopup, which is dismissed on scroll, on pause, on touch-move events and on
 * touch-down events outside the last tapped sub-title. Tapping a title opens the book detail page.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter3;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.dialog.ConsumeDetailPopup;
import com.zennora.reader.event.ChargeDetailTouchDownEvent;
import com.zennora.reader.event.ChargeDetailTouchMoveEvent;
import com.zennora.reader.mvp.model.RespBean.PayHistoryRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.SectionDecoration;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付记录页面
 */
public class PayHistoryFragment extends BaseFragment implements OnRefreshLoadMoreListener, StateView.StateListener {

    /**
     * 根试图
     */
    private View rootView;
    /**
     * 刷新布局试图
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 列表试图
     */
    private RecyclerView recyclerView;
    /**
     * 状态试图
     */
    private StateView stateView;
    /**
     * 列表适配器
     */
    private BaseRecyclerAdapter3<PayHistoryRespBean.DataBean.ItemsBean> adapter;
    /**
     * 分页 offset
     */
    private int pageOffset = 0;
    /**
     * 分页 size
     */
    private int pageSize = 20;
    /**
     * 是否下拉刷新中
     */
    private boolean isRefreshing = true;
    private LinearLayoutManager layoutManager;

    /**
     * Maps each formatted day string to a section id. Ids are numbered in the order days first
     * appear in loaded pages. getHeaderId reads this map, so every loaded item's day must be
     * recorded here.
     */
    private HashMap<String, Integer> dateIndexMap = new HashMap<>();

    /**
     * Called for every refresh result, success or failure, so section ids start again from 0.
     */
    private void clearDateIndex() {
        dateIndexMap.clear();
    }

    /**
     * Created on the first tap that has tips and then reused for every record.
     */
    private ConsumeDetailPopup popup;

    private void initAdapter() {
        layoutManager = new LinearLayoutManager(getContext());
        // Takes the record layout and the section title layout; convert binds records, while
        // convertHeader and getHeaderId drive the sections.
        adapter = new BaseRecyclerAdapter3<PayHistoryRespBean.DataBean.ItemsBean>(getContext(), 0, R.layout.item_charge_content_layout, R.layout.item_charge_title_layout) {
            @Override
            public void convert(int viewType, ViewHolder ah, int position, PayHistoryRespBean.DataBean.ItemsBean item) {
                ah.setText(R.id.tv_content_title, item.getName());
                ah.setText(R.id.tv_content_date, DateUtils.formatDateTime(item.getCreated()));
                // Zero amounts blank and hide their views so recycled holders do not show values
                // from other records.
                if (item.getAmount() != 0) {
                    ah.setText(R.id.tv_content_coupon, getString(R.string.reduce) + item.getAmount() + getString(R.string.gold1));
                    ah.getView(R.id.tv_content_coupon).setVisibility(View.VISIBLE);
                } else {
                    ah.setText(R.id.tv_content_coupon, "");
                    ah.getView(R.id.tv_content_coupon).setVisibility(View.GONE);
                }
                if (item.getCoupon_amount() != 0) {
                    ah.setText(R.id.tv_content_gift, getString(R.string.reduce) + item.getCoupon_amount() + getString(R.string.gold2_ex));
                    ah.getView(R.id.tv_content_gift).setVisibility(View.VISIBLE);
                } else {
                    ah.setText(R.id.tv_content_gift, "");
                    ah.getView(R.id.tv_content_gift).setVisibility(View.GONE);
                }
                // The sub-title shows only when there is a message title, and it is the only way
                // to open the popup.
                if (TextUtils.isEmpty(item.getMsgTitle())) {
                    ah.getView(R.id.tv_content_sub_title).setVisibility(View.GONE);
                } else {
                    ah.getView(R.id.tv_content_sub_title).setVisibility(View.VISIBLE);
                    ah.setText(R.id.tv_content_sub_title, item.getMsgTitle());

                }
                ah.setViewClickListener(R.id.tv_content_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatReporter.getInstance().recordBookshelfPath("wkr1601");
                        IntentUtil.openBookDetail(context,
                                item.getBook_id(), item.getName());
                    }
                });
                // Before showing, the tapped sub-title is stored in mTitleView so later touch-down
                // events can be tested against it.
                ah.setViewClickListener(R.id.tv_content_sub_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 弹出popup
                        mTitleView = ah.getView(R.id.tv_content_sub_title);
                        showDetailPopup(ah.getView(R.id.tv_content_sub_title), item);
                    }
                });
                try {
                    // The split line shows only when the next record falls on the same formatted
                    // day. Example: days D1, D1, D2 give a line after the first record only; the
                    // last record never has one.
                    if (position == adapter.getItemCount() - 1) {
                        ah.setVisibility(R.id.split_line, View.GONE);
                    } else {
                        String currentDate = DateUtils.formatDate(item.getCreated());
                        String nextDate = "";
                        if (position + 1 < adapter.getItemCount()) {
                            PayHistoryRespBean.DataBean.ItemsBean itemsBean = adapter.getItem(position + 1);
                            nextDate = DateUtils.formatDate(itemsBean.getCreated());
                        }

                        if (TextUtils.equals(currentDate, nextDate)) {
                            ah.setVisibility(R.id.split_line, View.VISIBLE);
                        } else {
                            ah.setVisibility(R.id.split_line, View.GONE);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void convertHeader(ViewHolder ah, int sectionPosition, PayHistoryRespBean.DataBean.ItemsBean item) {
                // The section title is the formatted day of the section's first record.
                ah.setText(R.id.tv_title, DateUtils.formatDate(item.getCreated()));
            }

            @Override
            public long getHeaderId(int position, PayHistoryRespBean.DataBean.ItemsBean item) {
                // Usually finds the id already stored by recordDateIndices; if it is missing, the
                // next free id is assigned, for example size 2 gives 2.
                String date = DateUtils.formatDate(item.getCreated());
                Integer index = dateIndexMap.get(date);
                if (index == null) {
                    index = dateIndexMap.size();
                    dateIndexMap.put(date, index);
                }
                return index;
            }
        };
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter.setStyle(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The decoration caches section layout, so it has to be cleared when the data changes.
        final SectionDecoration decoration = new SectionDecoration(adapter);
        recyclerView.addItemDecoration(decoration);
        // Full data-set changes clear the decoration cache so headers are computed again for the
        // new data.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.clearCache();
            }
        });
        // Any scroll closes the popup, since it would otherwise stay put while its anchor moves.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
    }

    private void findViews() {

        refreshLayout = rootView.findViewById(R.id.src_pay);
        recyclerView = rootView.findViewById(R.id.fragment_charge_recyclerview);
        stateView = rootView.findViewById(R.id.stateView);
    }

    /**
     * Compares the point with the view's on-screen rectangle from its measured size, with edges
     * inclusive; a null view returns false, so the popup is dismissed.
     */
    private boolean isPointInView(View view, int x, int y) {
        if (view == null) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    private TextView mTitleView;

    private void showDetailPopup(View view, PayHistoryRespBean.DataBean.ItemsBean item) {
        // Records without tips never open a popup.
        if (TextUtils.isEmpty(item.getMsgTips())){
            return;
        }
        if (popup == null) {
            popup = new ConsumeDetailPopup(getActivity());
        }
        popup.setItem(item);
        // A second tap on a showing popup closes it instead of reopening it.
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showNearView(view);
        }
    }

    /**
     * Adds each day not seen before under the next id. Example: with an empty map, days D1, D1, D2
     * give D1=0 and D2=1; a following page with D2, D3 adds D3=2.
     */
    private void recordDateIndices(List<PayHistoryRespBean.DataBean.ItemsBean> items) {
        for (int i = 0; i < items.size(); i++) {
            String date = DateUtils.formatDate(items.get(i).getCreated());
            if (!dateIndexMap.containsKey(date)) {
                dateIndexMap.put(date, dateIndexMap.size());
            }
        }
    }

    /**
     * Touches on the tapped sub-title are left to its own click listener, which toggles the popup.
     */
    public void hideDetailPopupIfOutside(MotionEvent event) {
        if (!isPointInView(mTitleView, (int) event.getX(), (int) event.getY())) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefreshing = false;
        // The next page starts after the records already in the adapter, for example 40 loaded
        // gives offset 40.
        pageOffset = adapter.getItemCount();
        AccountManager.getInstance().loadPayHistory(pageOffset, pageSize, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        isRefreshing = true;
        pageOffset = 0;
        AccountManager.getInstance().loadPayHistory(pageOffset, pageSize, false);
    }

    @Override
    public void onRetry() {
        isRefreshing = true;
        pageOffset = 0;
        AccountManager.getInstance().loadPayHistory(pageOffset, pageSize, false);
    }

    @Override
    public void onEmptyClick() {
        if (getActivity() != null) {
            // 弹出登陆
            IntentUtil.startLogin(getActivity());
        }
    }

    @Override
    public void openNetworkSettings(int bookId) {
        IntentUtil.openNetworkSetting(PayHistoryFragment.this, bookId, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHideChargeDetailPop(ChargeDetailTouchDownEvent e) {
        hideDetailPopupIfOutside(e.ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHideChargeDetailPop(ChargeDetailTouchMoveEvent e) {
        // 取消弹窗
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayHistory(PayHistoryRespBean e) {
        // No tag filtering here, so every PayHistoryRespBean posted on the bus is handled.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        if (e.getCode() == 0) {
            List<PayHistoryRespBean.DataBean.ItemsBean> items = e.getData().getItems();
            if (isRefreshing) {
                // An empty first page shows no-data and leaves the adapter contents as they were.
                if (items == null || items.isEmpty()) {
                    stateView.showNoData();
                    clearDateIndex();
                } else {
                    adapter.setData(items);
                    refreshLayout.setNoMoreData(false);
                    stateView.hide();
                    // The map is cleared before the new page is recorded, so ids follow the new
                    // list from 0.
                    clearDateIndex();
                    recordDateIndices(items);
                }
            } else {
                if (items == null || items.isEmpty()) {
                    // An empty appended page marks the end of the history.
                    refreshLayout.setNoMoreData(true);
                } else {
                    adapter.addData(e.getData().getItems());
                    recordDateIndices(items);
                }
            }
        } else {
            // A failed load-more keeps the list; only a failed refresh switches to the retry view.
            if (isRefreshing) {
                stateView.showRetry();
                clearDateIndex();
            }

            // 提示一下用户
            if (e.getCode() == -3) {
                ToastUtil.show(getContext(), R.string.network_exception_tips);
            } else if (e.getCode() == -1) {
                ToastUtil.show(getContext(), R.string.load_failed_retry);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "PayFragment";
    }

    @Override
    protected String getStatPageId() {
        return "wkr16";
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on options-menu callbacks for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_pay, container, false);
        // findViews must run before initAdapter, which uses refreshLayout and recyclerView.
        findViews();
        initAdapter();
        stateView.setStateListener(this);
        stateView.showLoading();

        isRefreshing = true;
        pageOffset = 0;
        // Loads the first page; the result arrives in handlePayHistory with isRefreshing true.
        AccountManager.getInstance().loadPayHistory(pageOffset, pageSize, false);

        return (rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is closed when the page pauses so it does not stay on screen.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
