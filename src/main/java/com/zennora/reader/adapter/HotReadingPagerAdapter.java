package com.zennora.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zennora.reader.fragment.HotReadingListFragment;
import com.zennora.reader.mvp.model.RespBean.HotReadingRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of hot books per tab of the hot-reading panel.
 */
public class HotReadingPagerAdapter extends FragmentPagerAdapter {

    private final List<HotReadingRespBean.IndicatorConf> indicatorConfs = new ArrayList<>();
    private String pageCode;

    public HotReadingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public void setIndicatorConfs(List<HotReadingRespBean.IndicatorConf> confs) {
        indicatorConfs.clear();
        if (confs != null) {
            indicatorConfs.addAll(confs);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return HotReadingListFragment.newInstance(indicatorConfs.get(position).getType(), pageCode);
    }

    @Override
    public int getCount() {
        return indicatorConfs.size();
    }
}
