package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.TomatoImageGroup;

/**
 * One book of a section: cover, name, introduction and author line; a click opens the book.
 */
public class BookCornerHolder extends RecyclerView.ViewHolder {

    protected final BookStoreAdapter2.BookStoreActionListener listener;
    private final TomatoImageGroup coverGroup;
    private final TextView bookNameText;
    private final TextView descriptionText;
    private final TextView infoText;

    public BookCornerHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);
        this.listener = listener;
        coverGroup = itemView.findViewById(R.id.img_group);
        bookNameText = itemView.findViewById(R.id.tv_book_name);
        descriptionText = itemView.findViewById(R.id.tv_book_desc);
        infoText = itemView.findViewById(R.id.tv_book_info);
    }

    public void bindBook(final NewBookStoreListRespBean.ListBean listBean, int position) {
        final BookInfoBean book = listBean == null ? null : listBean.getBook();
        if (book == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        coverGroup.setCover(book.getCover(), book.getAudio_flag() == 1 ? 0 : book.getMark());
        bookNameText.setText(book.getName());
        descriptionText.setText(book.getDescription() == null ? "" : book.getDescription().trim());
        StringBuilder info = new StringBuilder();
        for (String part : new String[]{book.getAuthor_name(), book.getCate1_name(), book.getFinish_cn()}) {
            if (part != null && !part.isEmpty()) {
                if (info.length() > 0) {
                    info.append(" · ");
                }
                info.append(part);
            }
        }
        infoText.setText(info.toString());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookClick(listBean, book);
                }
            }
        });
    }
}
