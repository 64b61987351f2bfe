package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.adapter.VipPriceAdapter;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Becoming a VIP: the VIP terms on offer (the one of default_vip_time months chosen first) and
 * their payment, done as a charge of the term's price.
 */
@Route(path = "/go/vip")
public class VipActivity extends ChargeActivity {

    private VipPriceAdapter priceAdapter;

    @Override
    protected int getTitleRes() {
        return R.string.title_vip;
    }

    @Override
    protected int getPayTextRes() {
        return R.string.vip_pay;
    }

    /** The kind of VIP list asked for. */
    protected String getVipStyle() {
        return "vip";
    }

    @Override
    protected void loadOptions() {
        priceList.setLayoutManager(new LinearLayoutManager(this));
        AccountManager.getInstance().loadVipList(requestTag, getVipStyle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipList(VipListRespBean resp) {
        if (!requestTag.equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() != 0 || resp.getData() == null) {
            ToastUtil.show(R.string.network_exception_tips);
            return;
        }
        showPayWay(PayWayUtil.getDefaultPayWay(this, resp.getData().getPayWays()));
        List<VipListRespBean.DataBean.VipItemsBean> items = resp.getData().getVipitems();
        int selected = 0;
        int months = getIntent().getIntExtra("default_vip_time", 0);
        for (int i = 0; items != null && i < items.size(); i++) {
            if (months > 0 && items.get(i).getExpire_time() == months) {
                selected = i;
            }
        }
        priceAdapter = new VipPriceAdapter(this, items, new VipPriceAdapter.OnVipItemSelectedListener() {
            @Override
            public void onItemSelected(int position, VipListRespBean.DataBean.VipItemsBean item) {
                priceAdapter.setSelectedIndex(position);
            }
        }, selected);
        priceList.setAdapter(priceAdapter);
    }

    @Override
    protected void pay() {
        VipListRespBean.DataBean.VipItemsBean item = priceAdapter == null ? null : priceAdapter.getSelectedItem();
        if (item != null) {
            order(item.getId(), MoneyUtils.fenToYuan(item.getReal_price()), 11);
        }
    }
}
