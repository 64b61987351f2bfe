package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended book list: cover, name and introduction of each book; a click goes to the
 * item click listener.
 */
public class RecommendBookAdapter2 extends RecyclerView.Adapter<ViewHolder> {

    private final Context context;
    private final List<BookshelfRecommendRespBean.DataBean> books = new ArrayList<>();
    private BaseRecyclerAdapter.ItemClickListener listener;

    public RecommendBookAdapter2(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    public void setDataList(List<BookshelfRecommendRespBean.DataBean> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        notifyDataSetChanged();
    }

    public BookshelfRecommendRespBean.DataBean getItemData(int position) {
        return position >= 0 && position < books.size() ? books.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_tj_book, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BookshelfRecommendRespBean.DataBean book = books.get(position);
        GlideUtils.loadImgFromUrl(context, book.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.setText(R.id.tv_book_name, book.getName());
        holder.setText(R.id.tv_book_desc, book.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
