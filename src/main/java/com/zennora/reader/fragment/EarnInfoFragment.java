/*
 * Lists earnings records of one type, taken from the earn_type argument, in pages of 50 loaded
 * through AccountManager.loadEarnList. The first load happens when the fragment becomes visible
 * while holding no items. onLoadMore and onRetry set pageIndex and request again, and every
 * response arrives in handleEarnListInfo on the main thread. That handler drops responses whose
 * tag differs from this fragment's earnType after stopping the load-more spinner, merges the rest
 * into items and shows the bottom reminder once fewer rows than requested have come back.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.BaseRecyclerAdapter2;
import com.zennora.reader.adapter.DividerDecoration;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.EarnListRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//收益列表
public class EarnInfoFragment extends BaseFragment implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener, StateView.StateListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;
    private TextView bottomReminder;
    /**
     * 1-based number of the page last requested. handleEarnListInfo reads it to choose between
     * replacing and appending and to test for the end of the list.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    /**
     * Stays 0 unless the earn_type argument says otherwise. It also picks the page code and how
     * amounts are formatted.
     */
    private int earnType;
    private View rootView;
    private Activity activity;
    /**
     * Created in initViews, so it is non-null once the view exists.
     */
    private List<EarnListRespBean.DataBean.ItemsBean> items = null;
    private BaseRecyclerAdapter2<EarnListRespBean.DataBean.ItemsBean> adapter;

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.srl_income_list);
        recyclerView = rootView.findViewById(R.id.rv_income_list);
        stateView = rootView.findViewById(R.id.stateView);
        stateView.setStateListener(this);
        bottomReminder = rootView.findViewById(R.id.tv_bottom_reminder);
        bottomReminder.setVisibility(View.GONE);
        items = new ArrayList<>();
    }

    private void initList() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(WKRApplication.getInstance());
        DividerDecoration itemDecoration = new DividerDecoration(WKRApplication.getInstance());
        itemDecoration.setDrawEdges(false, true);
        recyclerView.addItemDecoration(itemDecoration);
        refreshLayout.setOnLoadMoreListener(this);
        // Rows of type 0 get one colour and a "+" sign, and all other types get the other colour
        // and "-". With earnType 0 the number is shown as it is, while other types pass it through
        // MoneyUtils.formatAmount.
        adapter = new BaseRecyclerAdapter2<EarnListRespBean.DataBean.ItemsBean>(activity, 0, R.layout.item_my_income_list) {
            @Override
            public void convert(int outerPos, ViewHolder holder, int position, EarnListRespBean.DataBean.ItemsBean itemsBean) {
                if (null != itemsBean) {
                    holder.setText(R.id.tv_income_name, itemsBean.getTitle());
                    holder.setText(R.id.tv_income_time, itemsBean.getCreated());
                    if (itemsBean.getType() == 0) {
                        ((TextView) holder.getView(R.id.tv_income_amount)).setTextColor(getResources().getColor(R.color.color_da8d10));
                        holder.setText(R.id.tv_income_amount, "+" + (earnType == 0 ? itemsBean.getNum() : MoneyUtils.formatAmount(itemsBean.getNum())));
                    } else {
                        ((TextView) holder.getView(R.id.tv_income_amount)).setTextColor(getResources().getColor(R.color.color_4d5274));
                        holder.setText(R.id.tv_income_amount, "-" + (earnType == 0 ? itemsBean.getNum() : MoneyUtils.formatAmount(itemsBean.getNum())));
                    }
                    holder.itemView.setTag(position);
                }
            }
        };
        adapter.setViewType(1);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page number rises before the request. Each successful response adds its page to the
        // items; the first page replaces them.
        pageIndex++;
        AccountManager.getInstance().loadEarnList(pageIndex, earnType, pageSize);
    }

    /**
     * Goes back to page 1 and re-enables load more, so the first-page response replaces items.
     */
    @Override
    public void onRetry() {
        pageIndex = 1;
        refreshLayout.setNoMoreData(false);
        AccountManager.getInstance().loadEarnList(pageIndex, earnType, pageSize);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEarnListInfo(EarnListRespBean rsp) {
        refreshLayout.finishLoadMore();
        int realEarnType;
        if (rsp != null) {
            // The response tag is read as the earn type the request was made for.
            realEarnType = (int) rsp.getTag();
        } else {
            return;
        }
        if (earnType != realEarnType) {
            return;
        }
        // A response without rows ends load more. On page 1, a nonzero code also switches to the
        // retry view.
        if (rsp.hasData() && rsp.getData().hasData()) {
            if (pageIndex == 1) {
                items.clear();
            }
            items.addAll(rsp.getData().getList());
            adapter.setData(items);
        } else {
            refreshLayout.setNoMoreData(true);
            if (pageIndex == 1 && rsp.getCode() != 0) {
                stateView.showRetry();
            }
        }

        if (rsp.getCode() == 0) {
            // Fewer rows than the pages asked for marks the end. Example: 37 rows against pageSize
            // 50 on the first page, or 87 on the second, shows the bottom reminder.
            if (items.size() < pageSize * pageIndex) {
                bottomReminder.setVisibility(View.VISIBLE);
            } else {
                bottomReminder.setVisibility(View.GONE);
            }
        }

        // -3 shows the network tip, and any other nonzero code shows the server message or, when
        // that is empty, a generic failure text.
        if (rsp.getCode() == -3) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
        } else if (rsp.getCode() != 0) {
            ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(rsp.getMessage()) ? getString(R.string
                    .load_failed_retry) : rsp.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The state view sees the result before the base class handles it.
        stateView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps the activity for the adapter, which is built later in onCreateView.
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            earnType = bundle.getInt("earn_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_earn_info, container, false);
        initViews();
        initList();
        return rootView;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (visible) {
            // Loads only while nothing is held, using the current pageIndex, which is 1 until a
            // load-more happens.
            if (null == items || items.isEmpty()) {
                AccountManager.getInstance().loadEarnList(pageIndex, earnType, pageSize);
            }
        }
    }

    @Override
    protected String getPageCode() {
        // earnType 1 gives "wkr144_01" and every other value gives "wkr144_02".
        return earnType == 1 ? "wkr144_01" : "wkr144_02";
    }


    @Override
    protected String getFragmentTag() {
        return "MyEarnInfoFragment";
    }

    @Override
    protected boolean needsStat() {
        return true;
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void openNetworkSettings(int requestCode) {
        IntentUtil.openNetworkSetting(this, requestCode, true);
    }

}
