package com.zennora.reader.categrory.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zennora.reader.categrory.CategoryListFragment;
import com.zennora.reader.categrory.CategoryListFragment2;
import com.zennora.reader.mvp.model.ChannelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of categories per channel: the category grid, or (second style) the category list with
 * its rank tabs opened at the given rank and period.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {

    private final boolean secondStyle;
    private final List<ChannelBean> channels = new ArrayList<>();
    private String rankTabKey;
    private int period;

    public CategoryPagerAdapter(FragmentManager fm, boolean secondStyle) {
        super(fm);
        this.secondStyle = secondStyle;
    }

    public void setChannels(List<ChannelBean> data) {
        channels.clear();
        if (data != null) {
            channels.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setData(List<ChannelBean> data, String rankTabKey, int period) {
        this.rankTabKey = rankTabKey;
        this.period = period;
        setChannels(data);
    }

    @Override
    public Fragment getItem(int position) {
        ChannelBean channel = channels.get(position);
        return secondStyle ? CategoryListFragment2.newInstance(channel, rankTabKey, period)
                : CategoryListFragment.newInstance(channel);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).getName();
    }

    /** The page at position, once the pager has created it. */
    public Fragment getFragment(FragmentManager fm, ViewPager viewPager, int position) {
        return fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + getItemId(position));
    }
}
