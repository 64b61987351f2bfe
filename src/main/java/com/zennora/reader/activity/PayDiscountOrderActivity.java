package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.dialog.PayDiscountDialog;
import com.zennora.reader.mvp.model.RespBean.PayDiscountOrderInfoRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The discount offered for an order left unpaid (last_order_id): the discount dialog over no page
 * of its own; the screen ends with the dialog, or at once when there is no discount.
 */
@Route(path = "/go/discountorder")
public class PayDiscountOrderActivity extends BaseActivity {

    private final String requestTag = "PayDiscountOrderActivity_" + System.identityHashCode(this);

    @Override
    protected void initContent() {
        AccountManager.getInstance().loadPayDiscountOrder(requestTag, getIntent().getLongExtra("last_order_id", 0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDiscountOrder(PayDiscountOrderInfoRespBean resp) {
        if (!requestTag.equals(resp.getTag()) || isFinishing()) {
            return;
        }
        if (resp.getCode() != 0 || resp.getData() == null) {
            finish();
            return;
        }
        new PayDiscountDialog(this).setDiscountData(resp.getData()).setDismissCallback(new PayDiscountDialog.DismissCallback() {
            @Override
            public void onDismissed() {
                finish();
            }
        }).show();
    }
}
