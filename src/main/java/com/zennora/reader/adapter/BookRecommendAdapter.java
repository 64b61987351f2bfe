package com.zennora.reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

/**
 * The recommended books of a book store section side by side; a click opens the book's page.
 */
public class BookRecommendAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final NewBookStoreListRespBean.DataBean data;

    public BookRecommendAdapter(NewBookStoreListRespBean.DataBean data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent.getContext(), LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_explore_recommend_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookInfoBean book = data.getList().get(position).getBook();
        holder.setVisibility(R.id.corner_mark_view, View.GONE);
        if (book == null) {
            return;
        }
        GlideUtils.loadImgFromUrl(holder.itemView.getContext(), book.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.setText(R.id.tv_book_name, book.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openBookDetail(v.getContext(), book.getId(), book.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null || data.getList() == null ? 0 : data.getList().size();
    }
}
