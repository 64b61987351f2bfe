package com.zennora.reader.adapter;

/**
 * A tab strip's adapter that knows which tab starts selected and reports tab clicks.
 */
public interface IndicatorAdapter {

    int getSelectedIndex();

    void setOnTabSelectListener(OnChannelTabClickListener listener);
}
