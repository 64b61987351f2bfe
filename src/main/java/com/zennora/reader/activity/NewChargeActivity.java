package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.adapter.ChargePriceAdapter2;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;

import java.util.List;

/**
 * Charging book coins in the newer look: the same order and payment, the amounts in the newer
 * cells.
 */
@Route(path = "/go/newcharge")
public class NewChargeActivity extends ChargeActivity {

    private ChargePriceAdapter2 priceAdapter;

    @Override
    protected void showPrices(List<ChargeWayRespBean.DataBean.ItemsBean> items) {
        priceAdapter = new ChargePriceAdapter2(this, new ChargePriceAdapter2.OnPriceSelectedListener() {
            @Override
            public void onPriceSelected(int position) {
                priceAdapter.setSelectedPosition(position);
                priceAdapter.notifyDataSetChanged();
            }
        }, items);
        priceList.setAdapter(priceAdapter);
    }

    @Override
    protected ChargeWayRespBean.DataBean.ItemsBean getSelectedItem() {
        return priceAdapter == null ? null : priceAdapter.getSelectedItem();
    }
}
