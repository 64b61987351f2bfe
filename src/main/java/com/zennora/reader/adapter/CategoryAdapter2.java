package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories of a channel in a two-column grid; a click opens the category. Each row's view
 * carries its position as its tag, which the grid's spacing reads.
 */
public class CategoryAdapter2 extends RecyclerView.Adapter<ViewHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryBean categoryBean);
    }

    private final Context context;
    private final List<CategoryBean> categories = new ArrayList<>();
    private OnCategoryClickListener listener;

    public CategoryAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<CategoryBean> data) {
        categories.clear();
        if (data != null) {
            categories.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_category_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryBean category = categories.get(position);
        holder.setPositionTag(position);
        holder.setText(R.id.tv_name, category.getName());
        GlideUtils.loadImgFromUrl(context, category.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
