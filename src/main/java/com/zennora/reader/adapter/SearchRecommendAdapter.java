package com.zennora.reader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.bean.SearchNodeDataWraper;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.SearchRecommendBookModel;
import com.zennora.reader.tianman.R;

/**
 * Books recommended after a search: cover, name, author and introduction; a click opens the book.
 */
public class SearchRecommendAdapter extends BaseRecyclerAdapter<SearchNodeDataWraper> {

    public interface OnBookClickListener {
        void onBookClick(SearchRecommendBookModel book);
    }

    private OnBookClickListener listener;

    public SearchRecommendAdapter(Context context) {
        super(context, R.layout.item_tj_book);
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder holder, int position, SearchNodeDataWraper item) {
        final SearchRecommendBookModel book = item.getData();
        if (book == null) {
            return;
        }
        GlideUtils.loadImgFromUrl(context, book.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.setText(R.id.tv_book_name, book.getName());
        holder.setText(R.id.tv_book_desc, book.getDescription());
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
