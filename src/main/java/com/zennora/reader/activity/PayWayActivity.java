/*
 * Lists the pay ways passed in by Intent and stores the one the user picks in ReaderConfig2, then
 * returns RESULT_OK to the caller. The list comes from a Serializable extra, which may be a
 * ChargeWayRespBean.DataBean or a ChargeValueTypeResBean.DataBean. The preselected code comes from
 * a second extra, or from PayWayUtil's default when that extra is empty. While the page is set up,
 * it registers a lifecycle callback that shows a toast when the app goes to the background, and it
 * unregisters that callback in onDestroy.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.zennora.reader.adapter.PayWayAdapter;
import com.zennora.reader.adapter.PayWayItemDecoration;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayWayActivity extends BaseActivity implements PayWayAdapter.OnPayWaySelectedListener {
    private Toolbar toolbar;
    private RecyclerView payWayList;
    private TextView chargeTipView;

    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        payWayList = findViewById(R.id.rv_pay_way);
        chargeTipView = findViewById(R.id.charge_tip);
    }

    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_pay_way);
        initView();
        setSupportActionBar(toolbar);
        setTitle(R.string.pay_way);
        List<PayWaysBean> payWays = new ArrayList<>();
        // The list and the preselected code come from two separate extras. Only the list extra is
        // required.
        Serializable serializableExtra = getIntent().getSerializableExtra("wkwfreader.intent.extra.CHARGE_WAY");
        String payWay = getIntent().getStringExtra("wkwfreader.intent.extra.CHARGE_WAY_CODE");
        // Returning here skips all the setup below, so no adapter is set and no lifecycle callback
        // is registered.
        if (null == serializableExtra) {
            finish();
            return;
        }
        // A Serializable of any other type leaves payWays as the empty list created above. The
        // adapter then gets an empty list and the toast below is shown.
        if (serializableExtra instanceof ChargeWayRespBean.DataBean) {
            ChargeWayRespBean.DataBean chargeWay = (ChargeWayRespBean.DataBean) serializableExtra;
            payWays = chargeWay.getItems();
        } else if (serializableExtra instanceof ChargeValueTypeResBean.DataBean) {
            ChargeValueTypeResBean.DataBean valueType = (ChargeValueTypeResBean.DataBean) serializableExtra;
            payWays = valueType.getPayWays();
        }


        payWayList.setLayoutManager(new LinearLayoutManager(this));
        payWayList.addItemDecoration(new PayWayItemDecoration(this, 0));
        // When no code is passed, PayWayUtil's default item preselects a row. If it returns null,
        // the adapter gets a null selection.
        if (TextUtils.isEmpty(payWay)) {
            PayWaysBean default_item = PayWayUtil.getDefaultPayWay(this, null);
            payWay = default_item != null ? default_item.getCode() : null;
        }
        PayWayAdapter adapter = new PayWayAdapter(this, payWays, payWay);
        adapter.setOnPayWaySelectedListener(this);
        payWayList.setAdapter(adapter);
        // The same toast covers a null list, which a getter can return, and an empty list.
        if (payWays == null) {
            ToastUtil.show("暂无可用的支付方式", false);
        } else {
            if (payWays.size() <= 0) {
                ToastUtil.show("暂无可用的支付方式", false);
            }
        }
        chargeTipView.setText(String.format(getString(R.string.pay_way_tips), getString(com.qq.e.R.string.app_name)));
        //监听回到桌面事件
        if(null==backHomeCallback){
            backHomeCallback = new ActivityLifecycleManager.ActivityLifecycleCallback(){

                @Override
                public void onBackground(Activity activity) {
                    ToastUtil.show(String.format(getString(R.string.back_home_care_tips),getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {
                }
            };
        }
        ActivityLifecycleManager.getInstance(getApplication()).register(backHomeCallback);
    }

    private ActivityLifecycleManager.ActivityLifecycleCallback backHomeCallback =null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).unregister(backHomeCallback);
    }

    @Override
    public void onPayWaySelected(String payWay, int postion) {
        // Picking the pay way that is already stored returns without setResult or finish, so the
        // page stays open. Any other choice is saved, reported as RESULT_OK, and closes the page.
        if (ReaderConfig2.getInstance().getPayWay().equals(payWay)) {
            return;
        }
        ReaderConfig2.getInstance().setPayWay(payWay);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr37";
    }

    @Override
    protected boolean shouldReportPage() {
        return false;
    }
}
