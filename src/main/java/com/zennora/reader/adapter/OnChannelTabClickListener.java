package com.zennora.reader.adapter;

import com.zennora.reader.mvp.model.RespBean.BookStoreTabListRespBean;

public interface OnChannelTabClickListener {
    void onChannelTabClick(BookStoreTabListRespBean.ChannelTabBean channelTabBean, int position);
}
