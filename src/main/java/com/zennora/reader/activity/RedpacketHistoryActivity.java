package com.zennora.reader.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.RedpacketReceiveFragment;
import com.zennora.reader.fragment.RedpacketSendFragment;
import com.zennora.reader.tianman.R;

/**
 * The red packets the user received and those the user sent, one tab each.
 */
@Route(path = "/go/redpackethistory")
public class RedpacketHistoryActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_tab_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.view_my_red_packet);
        final String[] titles = getResources().getStringArray(R.array.redpacket_history_tabs);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? RedpacketReceiveFragment.newInstance() : RedpacketSendFragment.newInstance();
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
