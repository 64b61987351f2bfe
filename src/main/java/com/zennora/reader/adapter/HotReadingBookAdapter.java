package com.zennora.reader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.tianman.R;

/**
 * The hot books of a tab of the hot-reading panel: cover and name; a click reads the book.
 */
public class HotReadingBookAdapter extends BaseRecyclerAdapter<BookInfoBean> {

    public interface OnBookClickListener {
        void onBookClick(BookInfoBean bookInfoBean);
    }

    private OnBookClickListener listener;

    public HotReadingBookAdapter(Context context) {
        super(context, R.layout.item_explore_recommend_book);
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder holder, int position, final BookInfoBean book) {
        GlideUtils.loadImgFromUrl(context, book.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.setVisibility(R.id.corner_mark_view, View.GONE);
        holder.setText(R.id.tv_book_name, book.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookClick(book);
                }
            }
        });
    }
}
