package com.zennora.reader.adapter;

import android.content.Context;

import com.zennora.reader.adapter.bookstore.ViewHolder;

import java.util.List;

/**
 * List adapter over one row layout whose rows all have the view type the screen sets. The bind
 * hook convert gets the view type, the holder, the row's position and its item.
 */
public class BaseRecyclerAdapter2<T> extends BaseRecyclerAdapter<T> {

    public interface OnItemClickListener extends ItemClickListener {
    }

    private int viewType;

    public BaseRecyclerAdapter2(Context context, int viewType, int layoutId) {
        super(context, layoutId);
        this.viewType = viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void convert(ViewHolder holder, int position, T item) {
        convert(getItemViewType(position), holder, position, item);
    }

    public void convert(int viewType, ViewHolder holder, int position, T item) {
    }

    public List<T> getDataList() {
        return getData();
    }
}
