package com.zennora.reader.adapter;

import android.content.Context;

import com.zennora.reader.categrory.adapter.ChannelClickListener;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;

import java.util.List;

/**
 * The category channel tabs that also tell when each tab is shown.
 */
public class ChannelNavigatorAdapter2 extends ChannelNavigatorAdapter {

    public interface OnChannelClickListener {
        void onChannelShow(ChannelBean channelBean, int position);
    }

    private OnChannelClickListener showListener;

    public ChannelNavigatorAdapter2(List<ChannelBean> channels, int cateId) {
        super(channels, cateId);
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        this.showListener = listener;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        if (showListener != null && channels.get(index) != null) {
            showListener.onChannelShow(channels.get(index), index);
        }
        return super.getTitleView(context, index);
    }
}
