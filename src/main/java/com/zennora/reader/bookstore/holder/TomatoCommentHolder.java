package com.zennora.reader.bookstore.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;

/**
 * A book of a section with a reader's comment under it.
 */
public class TomatoCommentHolder extends BookCornerHolder {

    private final TextView commentText;

    public TomatoCommentHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView, listener);
        commentText = itemView.findViewById(R.id.tv_comment);
    }

    @Override
    public void bindBook(NewBookStoreListRespBean.ListBean listBean, int position) {
        super.bindBook(listBean, position);
        BookInfoBean book = listBean == null ? null : listBean.getBook();
        String comment = book == null ? null : book.getBook_comment();
        commentText.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
        commentText.setText(comment);
    }
}
