package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.CouponHistoryFragment;
import com.zennora.reader.fragment.CouponListFragment;
import com.zennora.reader.tianman.R;

/**
 * The user's coupons: those that can be used, or with page index 1 the ones used up.
 */
@Route(path = "/go/mycoupon")
public class MyCouponActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_my_coupon);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, getIntent().getIntExtra("page_index", 0) == 1 ? CouponHistoryFragment.newInstance() : CouponListFragment.newInstance())
                    .commit();
        }
    }
}
