package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zennora.reader.fragment.NewBookStoreListFragment;
import com.zennora.reader.fragment.VipBookListFragment;
import com.zennora.reader.mvp.model.RespBean.BookStoreTabListRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListTabRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per channel tab: the book store's channel lists, or the VIP channel lists.
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {

    private final List<String> keys = new ArrayList<>();
    private String abId;
    private int bookmallModel;
    private String bookmallStyle;
    private boolean vip;

    public ChannelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The book store's channels. */
    public void setData(List<BookStoreTabListRespBean.ChannelTabBean> channels, String abId, int bookmallModel,
                        String bookmallStyle) {
        keys.clear();
        if (channels != null) {
            for (BookStoreTabListRespBean.ChannelTabBean channel : channels) {
                keys.add(channel == null ? null : channel.getKey());
            }
        }
        this.abId = abId;
        this.bookmallModel = bookmallModel;
        this.bookmallStyle = bookmallStyle;
        this.vip = false;
        notifyDataSetChanged();
    }

    /** The VIP book list's channels. */
    public void setChannels(List<VipListTabRespBean.ChannelTabBean> channels, String abId) {
        keys.clear();
        if (channels != null) {
            for (VipListTabRespBean.ChannelTabBean channel : channels) {
                keys.add(channel == null ? null : channel.getKey());
            }
        }
        this.abId = abId;
        this.vip = true;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        if (vip) {
            return VipBookListFragment.newInstance(keys.get(position), abId);
        }
        return NewBookStoreListFragment.newInstance(keys.get(position), abId, bookmallModel, bookmallStyle);
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    /**
     * A page's id names its channel, so a page kept for another channel at this position is not
     * taken for it.
     */
    @Override
    public long getItemId(int position) {
        return (position + ":" + keys.get(position)).hashCode();
    }

    /** After new channels, each page is looked up again by its id. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /** The page the pager shows, once it has been created. */
    public Fragment getCurrentFragment(FragmentManager fm, ViewPager viewPager) {
        return fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + getItemId(viewPager.getCurrentItem()));
    }
}
