package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.dialog.cashout.CashOutSuccessDialog;
import com.zennora.reader.tianman.R;

/**
 * The cash-out was asked for: when the money comes, with the order's number.
 */
@Route(path = "/go/cashoutsuccess")
public class CashOutSuccessActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_text_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_cash_out_success);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_cash_out_success);
        String orderId = getIntent().getStringExtra("order_id");
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.cash_out_success_content)
                + (orderId == null ? "" : "\n" + orderId));
        new CashOutSuccessDialog(this).setContent(getString(R.string.cash_out_success_content)).show();
    }
}
