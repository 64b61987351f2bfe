package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.CouponHistoryFragment;
import com.zennora.reader.tianman.R;

/**
 * The coupons the user has had.
 */
@Route(path = "/go/couponhistory")
public class CouponHistoryActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_coupon_history);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, CouponHistoryFragment.newInstance())
                    .commit();
        }
    }
}
