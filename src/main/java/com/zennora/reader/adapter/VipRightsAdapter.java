package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.VipRightItemBean;
import com.zennora.reader.tianman.R;

import java.util.List;

/**
 * The rights a VIP has: the title row (type 0) and one row per right (type 1) with its
 * description.
 */
public class VipRightsAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final Context context;
    private final List<VipRightItemBean> items;

    public VipRightsAdapter(Context context, List<VipRightItemBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_tj_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VipRightItemBean item = items.get(position);
        holder.setText(R.id.tv_book_name, item.getTitle());
        holder.setText(R.id.tv_book_desc, item.getDescription());
        holder.setVisibility(R.id.iv_cover, View.GONE);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
