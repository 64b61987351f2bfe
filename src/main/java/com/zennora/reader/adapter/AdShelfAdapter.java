package com.zennora.reader.adapter;

import android.content.Context;
import android.view.View;

import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;

import java.util.List;

/**
 * The bookshelf's ad banner under the names the bookshelf uses.
 */
public class AdShelfAdapter extends BookshelfBannerAdapter {

    /** The bookshelf hears a tap on an ad and on its action button. */
    public interface AdClickListener extends BookshelfBannerAdapter.AdClickListener {
        void onActionClick(int position, View view, BookshelfAdRespBean.DataBean data);

        @Override
        default void onMoreClick(int position, View view, BookshelfAdRespBean.DataBean data) {
            onActionClick(position, view, data);
        }
    }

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
