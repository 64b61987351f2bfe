package com.zennora.reader.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.event.ChargeDetailTouchDownEvent;
import com.zennora.reader.event.ChargeDetailTouchMoveEvent;
import com.zennora.reader.fragment.ChargeFragment;
import com.zennora.reader.fragment.PayHistoryFragment;
import com.zennora.reader.fragment.RewardHistoryFragment;
import com.zennora.reader.tianman.R;

import org.greenrobot.eventbus.EventBus;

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

    /** A touch anywhere tells the purchase records whether their detail popup is to close. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new ChargeDetailTouchDownEvent(ev));
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            EventBus.getDefault().post(new ChargeDetailTouchMoveEvent());
        }
        return super.dispatchTouchEvent(ev);
    }
}
