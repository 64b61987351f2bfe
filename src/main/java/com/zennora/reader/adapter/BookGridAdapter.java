package com.zennora.reader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.CornerMarkView;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.zennora.reader.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of a grid section: cover and name; a click opens the book.
 */
public class BookGridAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final BookStoreAdapter2.BookStoreActionListener listener;
    private final List<NewBookStoreListRespBean.ListBean> items = new ArrayList<>();

    public BookGridAdapter(BookStoreAdapter2.BookStoreActionListener listener) {
        this.listener = listener;
    }

    public void setData(List<NewBookStoreListRespBean.ListBean> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent.getContext(), LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_explore_recommend_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NewBookStoreListRespBean.ListBean item = items.get(position);
        final BookInfoBean book = item.getBook();
        if (book == null) {
            ((ImageView) holder.getView(R.id.iv_cover)).setImageDrawable(null);
            holder.setText(R.id.tv_book_name, "");
            holder.itemView.setOnClickListener(null);
            return;
        }
        GlideUtils.loadImgFromUrl(holder.itemView.getContext(), book.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        ((CornerMarkView) holder.getView(R.id.corner_mark_view)).setVisibility(View.GONE);
        holder.setText(R.id.tv_book_name, book.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookClick(item, book);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
