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
        new TabPages(this, R.array.charge_history_tabs) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new ChargeFragment();
                }
                return position == 1 ? new PayHistoryFragment() : new RewardHistoryFragment();
            }
        }.show(this, R.string.account_charge_history);
    }

    /** The pages of a screen of tabs titled from a string array; the screen makes each page. */
    abstract static class TabPages extends FragmentPagerAdapter {
        private final String[] titles;

        TabPages(BaseActivity activity, int titlesRes) {
            super(activity.getSupportFragmentManager());
            titles = activity.getResources().getStringArray(titlesRes);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /** Lays the activity out as the tabs over their pages, under a bar with the title. */
        void show(BaseActivity activity, int titleRes) {
            activity.setContentView(R.layout.activity_tab_pager);
            activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
            activity.setToolbarTitle(titleRes);
            ViewPager viewPager = activity.findViewById(R.id.view_pager);
            viewPager.setAdapter(this);
            ((TabLayout) activity.findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        }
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
