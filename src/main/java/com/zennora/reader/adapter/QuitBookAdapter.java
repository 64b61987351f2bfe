package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.QuitBookInfoBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The books offered when the reader is left: a tap on a book opens it, its add button puts it
 * on the shelf; each book tells when it is shown.
 */
public class QuitBookAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnBookListener {
        void onBookAdd(int position, QuitBookInfoBean book);

        void onBookShown(int position, QuitBookInfoBean book);

        void onBookClick(int position, QuitBookInfoBean book);
    }

    private final Context context;
    private final List<QuitBookInfoBean> books = new ArrayList<>();
    private OnBookListener listener;

    public QuitBookAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnBookListener listener) {
        this.listener = listener;
    }

    public void setData(List<QuitBookInfoBean> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_pickup_book_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final QuitBookInfoBean book = books.get(position);
        GlideUtils.loadImgFromUrl(context, book.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.setText(R.id.tv_book_name, book.getName());
        holder.setText(R.id.tv_book_desc, book.getDescription());
        holder.setViewClickListener(R.id.tv_add_shelf_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookAdd(holder.getAdapterPosition(), book);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookClick(holder.getAdapterPosition(), book);
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        if (listener != null && position >= 0 && position < books.size()) {
            listener.onBookShown(position, books.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
