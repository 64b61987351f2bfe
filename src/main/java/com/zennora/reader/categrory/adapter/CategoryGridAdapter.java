package com.zennora.reader.categrory.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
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
 * The categories of a channel in a grid of six spans; a tap opens the category.
 */
public class CategoryGridAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryBean category, int position);
    }

    private final Context context;
    private final List<CategoryBean> categories = new ArrayList<>();
    private OnCategoryClickListener listener;

    public CategoryGridAdapter(Context context) {
        this.context = context;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<CategoryBean> data) {
        categories.clear();
        if (data != null) {
            categories.addAll(data);
        }
        notifyDataSetChanged();
    }

    public CategoryBean getItem(int position) {
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    /** Hot categories (0) fill three columns of the grid, the others (1) two. */
    @Override
    public int getItemViewType(int position) {
        return categories.get(position).getIs_hot() == 1 ? 0 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return grid.getSpanCount() / (getItemViewType(position) == 1 ? 2 : 3);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_category_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CategoryBean category = categories.get(position);
        // CategoryGridItemDecoration takes the cell's column from this tag.
        holder.itemView.setTag(position);
        holder.setText(R.id.tv_name, category.getName());
        GlideUtils.loadImgFromUrl(context, category.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(category, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
