/*
 * Shows a paged list of sent red packets under a header row with the user's avatar, nickname,
 * total points sent and send count. It follows the same flow as the received list:
 * RedPacketController loads pages of 20, responses arrive as RedpacketSendRespBean on the main
 * thread, isRefreshing chooses between replacing and appending, and the load-more offset is the
 * held row count. When no items are held, a separate empty row is added under the header.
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
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.RankItemDecoration;
import com.zennora.reader.adapter.RedpacketRankAdapter;
import com.zennora.reader.mvp.model.DataWrapperItem;
import com.zennora.reader.mvp.model.RedpackSendHeaderBean;
import com.zennora.reader.mvp.model.RedpactReaderBean;
import com.zennora.reader.mvp.model.RespBean.RedpacketSendRespBean;
import com.zennora.reader.mvp.presenter.RedPacketController;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedpacketSendFragment extends BaseFragment implements StateView.StateListener, OnRefreshLoadMoreListener {

    private View rootView;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RedpacketRankAdapter adapter;
    private StateView stateView;

    private RedpacketSendRespBean.DataBean data;
    private ArrayList<RedpactReaderBean> items = new ArrayList<RedpactReaderBean>();
    /**
     * These header totals start at 0 and are overwritten only by positive server values, so a zero
     * total in a later response keeps the last positive one.
     */
    private int totalPoint = 0;
    private int totalSendNum = 0;

    private int offset = 0;
    private boolean isRefreshing = true;

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.src_refresh);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView = rootView.findViewById(R.id.rank_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RankItemDecoration());

        adapter = new RedpacketRankAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        stateView = rootView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    public static RedpacketSendFragment newInstance() {
        Bundle args = new Bundle();
        RedpacketSendFragment fragment = new RedpacketSendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skipped only when no response data has been stored, since any stored data yields at least
     * the header row.
     */
    private void refreshList() {
        List<DataWrapperItem> displayList = buildDisplayList();
        if (displayList != null && !displayList.isEmpty()) {
            adapter.setItems(displayList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row types are 2 for the header, 0 for each sent item, and 3 for an empty placeholder with a
     * null payload, added when no items are held. For example, no items give [header, empty], and
     * two items give [header, item, item].
     */
    private List<DataWrapperItem> buildDisplayList() {
        if (data == null) {
            return null;
        }
        if (data.send_num_all > 0) {
            totalSendNum = data.send_num_all;
        }
        if (data.send_point_all > 0) {
            totalPoint = data.send_point_all;
        }
        List<DataWrapperItem> displayList = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            RedpackSendHeaderBean headerBean = new RedpackSendHeaderBean();
            headerBean.avatar = UserManager.getUserAccount().avatar;
            headerBean.name = UserManager.getUserAccount().nickname;
            headerBean.point = String.valueOf(totalPoint);
            headerBean.totalSendNum = String.valueOf(totalSendNum);
            DataWrapperItem headerItem = new DataWrapperItem(2, headerBean);
            displayList.add(headerItem);
            for (RedpactReaderBean item : items) {
                DataWrapperItem dataItem = new DataWrapperItem(0, item);
                displayList.add(dataItem);
            }
        } else {
            RedpackSendHeaderBean headerBean = new RedpackSendHeaderBean();
            headerBean.avatar = UserManager.getUserAccount().avatar;
            headerBean.name = UserManager.getUserAccount().nickname;
            headerBean.point = String.valueOf(totalPoint);
            headerBean.totalSendNum = String.valueOf(totalSendNum);
            DataWrapperItem headerItem = new DataWrapperItem(2, headerBean);
            displayList.add(headerItem);
            DataWrapperItem emptyItem = new DataWrapperItem(3, null);
            displayList.add(emptyItem);
        }
        return displayList;
    }

    private void loadFirstPage() {
        isRefreshing = true;
        offset = 0;
        stateView.showLoading();
        RedPacketController.getInstance().loadSendList(offset, 20);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefreshing = false;
        // The next page starts after the rows already held; with 20 rows held, it requests rows
        // from index 20 onward.
        offset = items.size();
        RedPacketController.getInstance().loadSendList(offset, 20);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        isRefreshing = true;
        offset = 0;
        RedPacketController.getInstance().loadSendList(offset, 20);
    }

    /**
     * Retry and empty-state taps behave like the first load: they reset the offset to 0, show the
     * loading view and enter refresh mode.
     */
    @Override
    public void onRetry() {
        isRefreshing = true;
        offset = 0;
        stateView.showLoading();
        RedPacketController.getInstance().loadSendList(offset, 20);
    }

    @Override
    public void onEmptyClick() {
        isRefreshing = true;
        offset = 0;
        stateView.showLoading();
        RedPacketController.getInstance().loadSendList(offset, 20);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSendResponse(RedpacketSendRespBean respBean) {
        // The indicators are reset on every response, success or not, before the code is examined.
        stateView.hide();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (respBean.getCode() == 0) {
            data = respBean.getData();
            List<RedpactReaderBean> curItems = data.items;
            boolean hasData = curItems != null && !curItems.isEmpty();
            if (hasData) {
                refreshLayout.setNoMoreData(false);
                // A refresh clears and then refills items, while load-more appends. An empty
                // refresh page keeps the held items. An empty load-more page sets the no-more-data
                // flag, and the next non-empty page clears it.
                if (isRefreshing) {
                    //首次
                    if (items == null) {
                        items = new ArrayList<RedpactReaderBean>();
                    }
                    items.clear();
                    items.addAll(curItems);
                } else {
                    //加载更多
                    if (items == null) {
                        items = new ArrayList<RedpactReaderBean>();
                    }
                    items.addAll(curItems);
                }
            } else if (!isRefreshing) {
                refreshLayout.setNoMoreData(true);
            }
            refreshList();
        } else {
            // Failures show retry only while the adapter is empty. After a success, the header
            // keeps the count above zero, so later failures leave the current rows in place.
            if(adapter.getItemCount() <= 0) {
                stateView.showRetry();
            }
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redpacket_layout, container, false);
        initViews();
        // The first request is sent right after the views are wired, because loadFirstPage uses
        // stateView.
        loadFirstPage();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The state view exists only after onCreateView, which is why it is null-checked before
        // activity results are forwarded.
        if (stateView != null) {
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void openNetworkSettings(int from) {
        IntentUtil.openNetworkSetting(this, from, true);
    }
}
