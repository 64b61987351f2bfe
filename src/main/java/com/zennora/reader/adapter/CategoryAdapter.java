package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.ActiveRecommendAdapter.BookItemClickListener;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.ReqBean.ActiveAppRecommendCategoryBean;
import com.zennora.reader.tianman.R;

import java.util.List;

/**
 * The categories offered to a user who has no favourite yet; a click picks one.
 */
public class CategoryAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final List<ActiveAppRecommendCategoryBean.DataBean> tags;
    private final BookItemClickListener listener;
    private final Context context;

    public CategoryAdapter(List<ActiveAppRecommendCategoryBean.DataBean> tags, BookItemClickListener listener, Context context) {
        this.tags = tags;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_search_cate, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ActiveAppRecommendCategoryBean.DataBean tag = tags.get(position);
        holder.setText(R.id.tv_name, tag.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(holder.getAdapterPosition(), tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }
}
