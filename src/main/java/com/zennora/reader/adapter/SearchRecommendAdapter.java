package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.bean.SearchNodeDataWraper;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.SearchRecommendBookModel;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Books recommended after a search: cover, name, author and introduction; a click opens the book.
 */
public class SearchRecommendAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnBookClickListener {
        void onBookClick(SearchRecommendBookModel book);
    }

    private final Context context;
    private final List<SearchNodeDataWraper> items = new ArrayList<>();
    private OnBookClickListener listener;

    public SearchRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SearchNodeDataWraper> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_tj_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SearchRecommendBookModel book = items.get(position).getData();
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

    @Override
    public int getItemCount() {
        return items.size();
    }
}
