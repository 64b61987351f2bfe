/*
 * Shows the bean's no-favorite tags as a four-column grid of categories, with a tip text. Each
 * bind rebuilds the grid's layout manager and CategoryAdapter from those tags, and hides the whole
 * item when there are none.
 */
package com.zennora.reader.adapter.bookstore;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.adapter.CategoryAdapter;
import com.zennora.reader.adapter.ActiveRecommendAdapter.BookItemClickListener;
import com.zennora.reader.bean.ActiveRecommendCategoryBean;
import com.zennora.reader.mvp.model.ReqBean.ActiveAppRecommendCategoryBean;
import com.zennora.reader.tianman.R;

import java.util.List;

public class RecommendCategoryViewHolder extends RecyclerView.ViewHolder {
    private final RecyclerView recyclerView;
    private final Context context;
    private final BookItemClickListener listener;
    private final TextView tipView;
    private CategoryAdapter categoryAdapter;

    public RecommendCategoryViewHolder(View itemView, BookItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        context = itemView.getContext();
        LayoutInflater.from(itemView.getContext());
        tipView = itemView.findViewById(R.id.tv_category_tip);
        recyclerView = itemView.findViewById(R.id.recommend_category_recycler);
    }

    /**
     * Lazy getter: once categoryAdapter is set, it returns the old instance and ignores the new
     * tags. This is why bind clears the field first.
     */
    private CategoryAdapter getCategoryAdapter(List<ActiveAppRecommendCategoryBean.DataBean> tags, BookItemClickListener listener, Context context) {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(tags, listener, context);
        }
        return categoryAdapter;
    }

    public void bind(final int position, final ActiveRecommendCategoryBean info) {
        // A null bean, or a null or empty tag list, hides the item.
        if (info == null || info.getNo_favorite_tags() == null || info.getNo_favorite_tags().size() == 0) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // Four columns, vertical orientation; a new manager is set on every bind.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAnimation(null);
        // Clearing the field first forces getCategoryAdapter to build an adapter for the current
        // tags instead of returning the one from the previous bind.
        categoryAdapter = null;
        categoryAdapter = getCategoryAdapter(info.getNo_favorite_tags(), listener, context);
        recyclerView.setAdapter(categoryAdapter);
        tipView.setText(info.getNo_favorite_tips());
    }


}
