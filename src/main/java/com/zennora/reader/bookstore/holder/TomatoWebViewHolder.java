package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;

/**
 * A section shown by its first book (cover, name, introduction and author line), which opens on a
 * click; the section's title opens its more page.
 */
public class TomatoWebViewHolder extends RecyclerView.ViewHolder {

    private final BookStoreAdapter2.BookStoreActionListener listener;
    private final TextView titleText;
    private final BookCornerHolder bookHolder;

    public TomatoWebViewHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);
        this.listener = listener;
        titleText = itemView.findViewById(R.id.tv_title);
        bookHolder = new BookCornerHolder(itemView, listener);
    }

    public void bind(final NewBookStoreListRespBean.DataBean dataBean, int position) {
        if (dataBean == null || dataBean.getList() == null || dataBean.getList().isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        titleText.setText(dataBean.getTitle());
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(dataBean);
                }
            }
        });
        bookHolder.bindBook(dataBean.getList().get(0), position);
    }
}
