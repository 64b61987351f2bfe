package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows fall into sections (a date, say): rows of one section share a header id,
 * and a SectionDecoration draws the section's title row above its first row from the title layout.
 * The screen binds rows with convert, titles with convertHeader, and gives the id with getHeaderId.
 */
public class BaseRecyclerAdapter3<T> extends RecyclerView.Adapter<ViewHolder> {

    protected final Context context;
    protected final int contentLayoutId;
    protected final int titleLayoutId;
    private int viewType;
    private final List<T> items = new ArrayList<>();

    public BaseRecyclerAdapter3(Context context, int viewType, int contentLayoutId, int titleLayoutId) {
        this.context = context;
        this.viewType = viewType;
        this.contentLayoutId = contentLayoutId;
        this.titleLayoutId = titleLayoutId;
    }

    public void setStyle(int style) {
        this.viewType = style;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(context, parent, contentLayoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(getItemViewType(position), holder, position, getItem(position));
    }

    public void convert(int viewType, ViewHolder holder, int position, T item) {
    }

    /** The title row of a section, for the decoration. */
    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return ViewHolder.create(context, parent, titleLayoutId);
    }

    public void onBindHeaderViewHolder(ViewHolder holder, int position) {
        convertHeader(holder, position, getItem(position));
    }

    public void convertHeader(ViewHolder holder, int position, T item) {
    }

    /** The section of the row at position; rows of one section share it, -1 is none. */
    public long getHeaderId(int position) {
        T item = getItem(position);
        return item == null ? -1 : getHeaderId(position, item);
    }

    public long getHeaderId(int position, T item) {
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }
}
