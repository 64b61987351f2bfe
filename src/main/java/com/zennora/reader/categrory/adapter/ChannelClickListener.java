/*
 * Callback reporting a chosen ChannelBean together with its list position.
 */
package com.zennora.reader.categrory.adapter;

import com.zennora.reader.mvp.model.ChannelBean;

public interface ChannelClickListener {
    void onChannelClick(ChannelBean channelBean, int position);
}
