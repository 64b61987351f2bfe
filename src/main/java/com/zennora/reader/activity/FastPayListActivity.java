/*
 * Shows the user's quick-payment channels in a pull-to-refresh list and lets each one be opened or
 * unbound. All server replies arrive as EventBus events on the main thread: requestFastPayList
 * fills the list, and tapping a row stores it in selectedItem and calls requestFastPayInfo. That
 * reply either carries the final status or starts an external signing flow, and in the second case
 * the order id is kept in both orderId and PayWayUtil.pendingOrderId. When the signing flow posts
 * its business event, checkFastPayResult is requested and its reply updates the row and reports a
 * stat event. Replies are filtered by the "FastPayListActivity" tag, and selectedItem and
 * previousStatus carry state between the handlers.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.AlipayBusinessEvent;
import com.zennora.reader.event.WeiXinBusinessEvent;
import com.zennora.reader.mvp.model.RespBean.FastPayCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayListRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.CommonItemView;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FastPayListActivity extends BaseActivity
        implements OnRefreshListener, StateView.StateListener {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StateView stateView;

    private BaseRecyclerAdapter<FastPayListRespBean.FastPayListItem> adapter;

    /**
     * Row whose info or check request is in flight; it is set before each requestFastPayInfo, and
     * the reply handlers return early while it is null.
     */
    private FastPayListRespBean.FastPayListItem selectedItem;
    private LoadingDialog loadingDialog = null;
    /**
     * Status of selectedItem captured when the info reply arrives, before anything changes it.
     * updateStatus and reportPayStatus compare against it to tell an open attempt (not 1) from an
     * unbind attempt (1).
     */
    private int previousStatus;
    /**
     * Order id of the signing flow started here. Business events trigger a check only while it
     * equals PayWayUtil.pendingOrderId, so events for orders started elsewhere are skipped.
     */
    private String orderId;

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Deletes the first row whose pay way is "wifi" unless the new status is 1 (open), so an
     * unbound wifi channel leaves the list. The loop breaks after one delete, so the shifted
     * indexes are never read.
     */
    private void removeWifiPayItem(int status) {
        if (status == 1) { // 开通
            return;
        }
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        for (int i = 0; i < adapter.getData().size(); i++) {
            String type = adapter.getData().get(i).getPay_way();
            if ("wifi".equals(type)) {
                adapter.delete(i, 0);
                break;
            }
        }
    }

    /**
     * Does nothing when the status equals previousStatus, so a repeated reply neither toasts nor
     * refreshes. Otherwise it writes the status into selectedItem, redraws, and asks
     * BookRepository to refresh the charge data. Going from not-1 to 1 toasts open success. Going
     * from 1 to not-1 toasts unbind success and clears the fast-pay-open preference: for example,
     * previousStatus 1, status 0 and pay way "alipay" gives fast_pay_unbind_success. A change
     * between two non-1 values, such as 0 to 2, refreshes without a toast.
     */
    private void updateStatus(int status) {
        if (previousStatus != status) {
            selectedItem.setStatus(status);
            adapter.notifyDataSetChanged();
            BookRepository.getInstance().refreshSubscribeCharge();
            if (previousStatus != 1 && selectedItem.getStatus() == 1) {
                ToastUtil.show(R.string.open_success);
            } else if (previousStatus == 1 && selectedItem.getStatus() != 1) {
                if ("wifi".equals(selectedItem.getPay_way())) {
                    ToastUtil.show(R.string.fast_pay_unbind_success_ex);
                } else {
                    ToastUtil.show(R.string.fast_pay_unbind_success);
                }
                PrefsHelper.setFastPayOpen(false);
            }
        }
    }

    /**
     * The result code depends on whether the attempt was an open or an unbind. Success means the
     * status became 1 for an open, or left 1 for an unbind. For example, previousStatus 1 with the
     * status still 1 is a failed unbind, reported as status -1; success is reported as 0.
     */
    private void reportPayStatus() {
        String resultCode;
        if (previousStatus != 1) {
            resultCode = "wkr27010397";
        } else {
            resultCode = "wkr27010398";
        }

        boolean isOpenSuccess;
        if (previousStatus != 1) {
            isOpenSuccess = selectedItem.getStatus() == 1;
        } else {
            isOpenSuccess = selectedItem.getStatus() != 1;
        }
        // JSONObject.put declares the checked JSONException, hence the try.
        try {
            JSONObject obj = new JSONObject();
            obj.put("source", "wkr6501011");
            obj.put("status", isOpenSuccess ? 0 : -1);
            obj.put("payway", selectedItem.getPay_way());
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), "wkr2701",
                    resultCode, -1, null,
                    System.currentTimeMillis(), obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before unbinding. Only OK stores the item and sends the same info
     * request as an open tap, so the server decides the outcome from the current status.
     */
    private void showCloseConfirm(final FastPayListRespBean.FastPayListItem item) {
        AskDialog askDialog = new AskDialog(this);
        askDialog.setMessage(getString(R.string.sure_to_close, item.getName()));
        askDialog.setDescription(getString(R.string.fast_pay_close_tips));
        askDialog.setOkText(getString(R.string.confirm));
        askDialog.setCancelText(getString(R.string.cancel));
        askDialog.setCallback(new AskDialog.Callback() {
            @Override
            public void onOk() {
                showLoading(null);
                selectedItem = item;
                AccountManager.getInstance().requestFastPayInfo(item.getPay_way(), 0, "FastPayListActivity");
            }

            @Override
            public void onCancel() {

            }
        });
        askDialog.show();
    }

    /**
     * Skipped while the activity is finishing, so no dialog is touched on a window being torn
     * down.
     */
    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the dialog lazily and reuses it; null or empty tips show a plain spinner, otherwise
     * the message is shown.
     */
    private void showLoading(String tips) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(tips)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(tips);
        }
    }

    /**
     * Load-more is disabled because the whole list comes back in one reply; the request at the end
     * is answered in handleFastPayList.
     */
    private void initData() {
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.fast_charge);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);

        adapter = new BaseRecyclerAdapter<FastPayListRespBean.FastPayListItem>(this,
                R.layout.item_fast_pay_list) {
            @Override
            public void convert(ViewHolder holder,
                          int position, FastPayListRespBean.FastPayListItem item) {
                CommonItemView itemView = holder.getView(R.id.civ_fast_pay_item);
                itemView.getMainText().setText(item.getName());
                TextView statusView = itemView.getTvSubText();
                // Only status 1 shows the opened label; every other value shows the open prompt.
                statusView.setText(item.getStatus() == 1 ? getString(R.string.has_open) : getString(R.string.go_open));
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FastPayListRespBean.FastPayListItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                //已开通时点击弹出提示框，解除绑定
                if (item.getStatus() == 1) {
                    showCloseConfirm(item);
                } else {
                    showLoading(null);
                    selectedItem = item;
                    AccountManager.getInstance().requestFastPayInfo(item.getPay_way(), 0, "FastPayListActivity");
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        AccountManager.getInstance().requestFastPayList();
    }

    @Override
    protected void initPage() {
        // initView must run first so the views are set when initData wires them.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_fast_pay_list);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_fast_pay);
        recyclerView = findViewById(R.id.recycler_fast_pay);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Pull-to-refresh and retry both simply re-request the list.
        AccountManager.getInstance().requestFastPayList();
    }

    @Override
    public void onRetry() {
        AccountManager.getInstance().requestFastPayList();
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void openNetworkSettings(int type) {
        IntentUtil.openNetworkSetting(this, type, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayList(FastPayListRespBean event) {
        // The refresh animation always ends first. Code 0 with items replaces the adapter data;
        // code 0 with no items, or null items, shows the empty state; any other code shows retry
        // and a toast.
        refreshLayout.finishRefresh();
        if (event.getCode() == 0 && event.hasData()) {
            if (event.getData().getItems() != null && event.getData().getItems().size() > 0) {
                stateView.hide();
                adapter.setData(event.getData().getItems());
            } else {
                stateView.showNoData();
            }
        } else {
            stateView.showRetry();
            ToastUtil.show(getApplicationContext(), R.string.network_exception_tips);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayCheckEvent(FastPayCheckRespBean event) {
        if (!"FastPayListActivity".equals(event.getTag())) {
            return;
        }
        dismissLoading();
        if (selectedItem == null) {
            return;
        }
        if (event.getCode() == 0 && event.hasData()) {
            updateStatus(event.getData().getStatus());
        } else {
            ToastUtil.show(getApplicationContext(), R.string.network_exception_tips);
        }
        reportPayStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayInfo(FastPayInfoRespBean event) {
        if (!"FastPayListActivity".equals(event.getTag())) {
            return;
        }
        if (selectedItem == null) {
            return;
        }
        // Captured before any update so the later comparisons see the old value.
        previousStatus = selectedItem.getStatus();
        dismissLoading();
        if (event.getCode() == 0 && event.hasData()) {
            if (event.getData().getWechat_info() != null) {
                if (event.getData().getWechat_info().getType() == 1) {
                    // The chained assignment stores the same id in both places, which the business
                    // event handlers compare.
                    PayWayUtil.pendingOrderId = orderId = event.getData().getWechat_info().getOrder_id();
                    PayWayUtil.startWechatSign(null, event.getData().getWechat_info(), this);
                } else {
                    updateStatus(event.getData().getWechat_info().getStatus());
                    reportPayStatus();
                }
            } else if (event.getData().getAlipay_info() != null) {
                if (event.getData().getAlipay_info().getType() == 1
                        && !TextUtils.isEmpty(event.getData().getAlipay_info().getQuery())) {
                    PayWayUtil.pendingOrderId = orderId = event.getData().getAlipay_info().getOrder_id();
                    PayWayUtil.startAlipaySign(this, event.getData().getAlipay_info());
                } else {
                    updateStatus(event.getData().getAlipay_info().getStatus());
                    reportPayStatus();
                }
            } else if (event.getData().getWifi_info() != null) {
                if (event.getData().getWifi_info().getType() == 1) {
                    AccountManager.getInstance().requestFastPayList();
                } else {
                    updateStatus(event.getData().getWifi_info().getStatus());
                    reportPayStatus();
                    removeWifiPayItem(event.getData().getWifi_info().getStatus());
                }
            } else {
                // With no channel info, the stat is reported only for an unbind attempt, where the
                // unchanged status counts as failure; the server message is toasted, or the
                // generic network text when it is empty.
                if (selectedItem != null && previousStatus == 1) {
                    reportPayStatus();
                }
                ToastUtil.show(TextUtils.isEmpty(event.getMessage()) ?
                        getString(R.string.network_exception_tips) : event.getMessage());
            }
        } else {
            // Same rule for a failed reply: report only unbind attempts, then toast the message or
            // the fallback text.
            if (selectedItem != null && previousStatus == 1) {
                reportPayStatus();
            }
            ToastUtil.show(TextUtils.isEmpty(event.getMessage()) ?
                    getString(R.string.network_exception_tips) : event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAlipayBusinessEvent(AlipayBusinessEvent event) {
        // The event's content is not read: any event arriving while the order still matches starts
        // a server check, passing the row's current status.
        if (!TextUtils.isEmpty(orderId) && orderId.equals(PayWayUtil.pendingOrderId)) {
            if (selectedItem != null) {
                showLoading(getString(R.string.fast_pay_check_tips));
                AccountManager.getInstance().checkFastPayResult("FastPayListActivity", selectedItem.getPay_way(), orderId, selectedItem.getStatus());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinBusinessEvent(WeiXinBusinessEvent event) {
        // Same check as the alipay handler, triggered by the WeChat-side event.
        if (!TextUtils.isEmpty(orderId) && orderId.equals(PayWayUtil.pendingOrderId)) {
            if (selectedItem != null) {
                showLoading(getString(R.string.fast_pay_check_tips));
                AccountManager.getInstance().checkFastPayResult("FastPayListActivity", selectedItem.getPay_way(), orderId, selectedItem.getStatus());
            }
        }
    }
}
