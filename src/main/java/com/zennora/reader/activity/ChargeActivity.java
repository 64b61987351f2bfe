package com.zennora.reader.activity;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.adapter.ChargePriceAdapter;
import com.zennora.reader.config.User;
import com.zennora.reader.event.NewChargeSuccessEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.DataWrapperItem;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Charging book coins: the amounts on offer, the pay way and the pay button. Paying asks the
 * server for an order, starts the payment with the order's pay way and, once the payment has
 * answered, asks the server whether the order was paid; a paid order ends the screen with
 * RESULT_OK, anything else leaves the user on it.
 */
@Route(path = "/go/charge")
public class ChargeActivity extends BaseActivity {

    protected final String requestTag = getClass().getSimpleName() + "_" + System.identityHashCode(this);
    protected RecyclerView priceList;
    private TextView payWayText;
    protected PayWaysBean payWay;
    private ChargePriceAdapter priceAdapter;
    private long orderId;
    private boolean waitingPayResult;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_charge);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getTitleRes());
        ((TextView) findViewById(R.id.tv_balance)).setText(getString(R.string.charge_balance, User.getInstance().getBalance()));
        payWayText = findViewById(R.id.tv_pay_way);
        priceList = findViewById(R.id.recyclerView);
        priceList.setLayoutManager(new GridLayoutManager(this, 3));
        TextView payButton = findViewById(R.id.tv_pay);
        payButton.setText(getPayTextRes());
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        loadOptions();
    }

    protected int getTitleRes() {
        return R.string.title_charge;
    }

    protected int getPayTextRes() {
        return R.string.charge_pay;
    }

    /** Asks for the amounts and pay ways on offer; they arrive in handleChargeValueType. */
    protected void loadOptions() {
        AccountManager.getInstance().loadChargeValueType(requestTag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeValueType(ChargeValueTypeResBean resp) {
        if (!requestTag.equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() != 0 || resp.getData() == null) {
            ToastUtil.show(R.string.network_exception_tips);
            return;
        }
        showPayWay(PayWayUtil.getDefaultPayWay(this, resp.getData().getPayWays()));
        showPrices(resp.getData().getItems());
    }

    protected void showPayWay(PayWaysBean payWay) {
        this.payWay = payWay;
        payWayText.setText(payWay == null ? getString(R.string.charge_no_pay_way)
                : getString(R.string.charge_pay_way, payWay.getName()));
    }

    protected void showPrices(List<ChargeWayRespBean.DataBean.ItemsBean> items) {
        List<DataWrapperItem> rows = new ArrayList<>();
        if (items != null) {
            for (ChargeWayRespBean.DataBean.ItemsBean item : items) {
                rows.add(new DataWrapperItem(1, item));
            }
        }
        priceAdapter = new ChargePriceAdapter(this, rows, new ChargePriceAdapter.OnChargeItemClickListener() {
            @Override
            public void onItemClick(int position, DataWrapperItem item) {
                int old = priceAdapter.getSelectedPosition();
                priceAdapter.setSelectedPosition(position);
                priceAdapter.notifyItemChanged(old, "payload_selected_changed");
                priceAdapter.notifyItemChanged(position, "payload_selected_changed");
            }
        }, 0);
        priceList.setAdapter(priceAdapter);
    }

    /** The amount chosen, or null. */
    protected ChargeWayRespBean.DataBean.ItemsBean getSelectedItem() {
        DataWrapperItem item = priceAdapter == null ? null : priceAdapter.getSelectedItem();
        return item == null ? null : (ChargeWayRespBean.DataBean.ItemsBean) item.data;
    }

    protected void pay() {
        ChargeWayRespBean.DataBean.ItemsBean item = getSelectedItem();
        if (item == null) {
            return;
        }
        order(item.getId(), Double.parseDouble(String.valueOf(item.getPrice())),
                getIntent().getIntExtra("wkwfreader.intent.extra.CHARGE_SOURCE", 0));
    }

    /** Asks the server for an order of price yuan for the item; it arrives in handleChargeOrder. */
    protected void order(int itemId, double price, int source) {
        if (payWay == null || TextUtils.isEmpty(payWay.getCode())) {
            ToastUtil.show(R.string.charge_no_pay_way);
            return;
        }
        AccountManager.getInstance().chargeShort(payWay.getCode(), price, true, itemId, source, null, "", requestTag,
                0, 0, 0, "", 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean resp) {
        if (!requestTag.equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() != 0 || resp.getData() == null) {
            ToastUtil.show(TextUtils.isEmpty(resp.getMessage()) ? getString(R.string.charge_order_failed) : resp.getMessage());
            return;
        }
        orderId = resp.getData().getOrder_id();
        PayWayUtil.PayResult result = new ChargeHelper().startPay(this, resp.getData());
        if (result.isStarted() && result.waitingPayResult) {
            // The payment's screen answers first (handleWifiPaySdkEvent).
            waitingPayResult = true;
        } else if (result.isStarted() || result.isSuccess()) {
            checkOrder();
        }
        // A payment that can't start was toasted by ChargeHelper.
    }

    /**
     * The wallet's cashier has answered (paid, cancelled or failed): the server says whether the
     * order was paid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (waitingPayResult) {
            waitingPayResult = false;
            checkOrder();
        }
    }

    private void checkOrder() {
        ToastUtil.show(R.string.charge_checking);
        AccountManager.getInstance().pollOrderCheck(payWay.getCode(), orderId, requestTag, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean resp) {
        if (!requestTag.equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() == 0 && resp.getData() != null && resp.getData().getState() == 2) {
            // The screen that asked for the charge (new_charge_from_tag) carries on with its purchase.
            if (getIntent().hasExtra("new_charge_from_tag")) {
                EventBus.getDefault().post(new NewChargeSuccessEvent(getIntent().getStringExtra("new_charge_from_tag"), orderId));
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtil.show(R.string.charge_not_paid);
        }
    }
}
