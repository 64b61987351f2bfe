/*
 * Supplies the tab titles and underline indicator for a channel navigator built on
 * CommonNavigatorAdapter. The constructor fixes the indicator sizes in pixels and picks the line
 * colour from the stored theme mode. getTitleView builds one title per channel and, as a side
 * effect, records the index of a channel with status 1 as selectedIndex, so getSelectedIndex is
 * only meaningful after the titles are built. Clicks pass the channel and its index to the
 * listener.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.BookStoreTabListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.view.indicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.TomatoStorePagerTitleView;

import java.util.List;

/**
 * 商城频道tab标签
 */
public class ChannelTabAdapter extends CommonNavigatorAdapter implements IndicatorAdapter {
    private final List<BookStoreTabListRespBean.ChannelTabBean> channels;
    private final int lineWidth;
    private final int lineHeight;
    private final int yOffset;
    private OnChannelTabClickListener tabSelectListener;
    /**
     * Stays 0 unless a title is built for a channel with status 1; if several have it, the last
     * one built wins.
     */
    private int selectedIndex = 0;
    private int lineColor;

    public ChannelTabAdapter(List<BookStoreTabListRespBean.ChannelTabBean> tabLists) {
        this.channels = tabLists;
        lineWidth = DensityUtil.dp2px(16.0F);
        lineHeight = DensityUtil.dp2px(2.0F);
        yOffset = DensityUtil.dp2px(6.0F);
        // Theme mode 1 gets a gray_33 line; any other mode gets white_main.
        if (PrefsHelper.getThemeMode() != 1) {
            lineColor = WKRApplication.getInstance().getResources().getColor(R.color.white_main);
        } else {
            lineColor = WKRApplication.getInstance().getResources().getColor(R.color.gray_33);
        }
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void setOnTabSelectListener(OnChannelTabClickListener listener) {
        tabSelectListener = listener;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(2);
        indicator.setLineHeight(lineHeight);
        indicator.setLineWidth(lineWidth);
        indicator.setYOffset(yOffset);
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(lineColor);
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        TomatoStorePagerTitleView titleView = new TomatoStorePagerTitleView(context);
        // No channels or an index past the end gives a blank title with no click handler.
        if (channels == null || channels.isEmpty() || index >= channels.size()) {
            return titleView;
        }
        BookStoreTabListRespBean.ChannelTabBean tab = channels.get(index);
        if (tab != null) {
            titleView.setText(tab.getName());
            if (tab.getStatus() == 1) {
                selectedIndex = index;
            }
        }
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabSelectListener != null) {
                    // The channel is read from the shared list at click time, not when the title
                    // was built.
                    tabSelectListener.onChannelTabClick(channels.get(index), index);
                }
            }
        });
        return titleView;
    }
}
