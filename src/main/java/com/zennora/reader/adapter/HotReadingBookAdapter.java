package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot books of a tab of the hot-reading panel: cover and name; a click reads the book.
 */
public class HotReadingBookAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnBookClickListener {
        void onBookClick(BookInfoBean bookInfoBean);
    }

    private final Context context;
    private final List<BookInfoBean> books = new ArrayList<>();
    private OnBookClickListener listener;

    public HotReadingBookAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BookInfoBean> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_explore_recommend_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookInfoBean book = books.get(position);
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

    @Override
    public int getItemCount() {
        return books.size();
    }
}
