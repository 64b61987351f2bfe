package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennora.reader.fragment.BookListFragment;
import com.zennora.reader.mvp.model.ChannelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of free books to pick per channel.
 */
public class PickupBookAdapter extends FragmentStatePagerAdapter {

    private final int userLevel;
    private final int limitNum;
    private final List<ChannelBean> channels = new ArrayList<>();

    public PickupBookAdapter(FragmentManager fm, int userLevel, int limitNum) {
        super(fm);
        this.userLevel = userLevel;
        this.limitNum = limitNum;
    }

    public void setChannelList(List<ChannelBean> channelList) {
        channels.clear();
        if (channelList != null) {
            channels.addAll(channelList);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return BookListFragment.newInstance(channels.get(position), userLevel, limitNum);
    }

    @Override
    public int getCount() {
        return channels.size();
    }
}
