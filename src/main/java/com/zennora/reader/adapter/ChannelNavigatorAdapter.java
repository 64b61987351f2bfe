package com.zennora.reader.adapter;

import android.content.Context;
import android.view.View;

import com.zennora.reader.categrory.adapter.ChannelClickListener;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.view.indicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.TomatoStorePagerTitleView;

import java.util.List;

/**
 * The tabs of the category channels. The tab of the channel whose id is the given category id
 * starts selected; a tab click goes to the channel click listener.
 */
public class ChannelNavigatorAdapter extends CommonNavigatorAdapter {

    protected final List<ChannelBean> channels;
    private final int selectedIndex;
    private ChannelClickListener channelClickListener;

    public ChannelNavigatorAdapter(List<ChannelBean> channels, int cateId) {
        this.channels = channels;
        int selected = 0;
        for (int i = 0; channels != null && i < channels.size(); i++) {
            if (channels.get(i) != null && channels.get(i).getId() == cateId) {
                selected = i;
                break;
            }
        }
        this.selectedIndex = selected;
    }

    public void setOnChannelClickListener(ChannelClickListener listener) {
        this.channelClickListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        final ChannelBean channel = channels.get(index);
        TomatoStorePagerTitleView titleView = new TomatoStorePagerTitleView(context);
        titleView.setText(channel == null ? "" : channel.getName());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelClickListener != null) {
                    channelClickListener.onChannelClick(channel, index);
                }
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        return indicator;
    }
}
