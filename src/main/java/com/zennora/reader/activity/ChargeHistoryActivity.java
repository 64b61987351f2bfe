package com.zennora.reader.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.ChargeFragment;
import com.zennora.reader.fragment.PayHistoryFragment;
import com.zennora.reader.fragment.RewardHistoryFragment;
import com.zennora.reader.tianman.R;

/**
 * The user's records: what was charged, what was spent on books and what was given as rewards,
 * one tab each.
 */
@Route(path = "/go/chargehistory")
public class ChargeHistoryActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_tab_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.account_charge_history);
        final String[] titles = getResources().getStringArray(R.array.charge_history_tabs);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new ChargeFragment();
                }
                return position == 1 ? new PayHistoryFragment() : new RewardHistoryFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
