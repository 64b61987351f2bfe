package com.zennora.reader.adapter;

import android.content.Context;

import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;

import java.util.List;

/**
 * The bookshelf's ad banner under the names the bookshelf uses.
 */
public class AdShelfAdapter extends BookshelfBannerAdapter {

    public AdShelfAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(AdClickListener listener) {
        setClickListener(listener);
    }

    public void setData(List<BookshelfAdRespBean.DataBean> data) {
        setItems(data);
    }

    public BookshelfAdRespBean.DataBean getBannerItem(int position) {
        return getItem(position);
    }

    public boolean hasAdData() {
        return getRealCount() > 0;
    }
}
