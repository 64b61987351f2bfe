package com.zennora.reader.adapter;

/**
 * A tab strip's adapter that knows which tab starts selected and reports tab clicks.
 */
public interface IndicatorAdapter {

    int getSelectedIndex();

    void setOnTabSelectListener(OnChannelTabClickListener listener);

    default int getCurrentIndex() {
        return getSelectedIndex();
    }

    default void setOnChannelTabClickListener(OnChannelTabClickListener listener) {
        setOnTabSelectListener(listener);
    }
}
