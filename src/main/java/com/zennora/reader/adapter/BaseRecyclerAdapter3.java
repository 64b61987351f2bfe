package com.zennora.reader.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;

/**
 * List adapter whose rows fall into sections (a date, say): rows of one section share a header id,
 * and a SectionDecoration draws the section's title row above its first row from the title layout.
 * The screen binds rows with convert, titles with convertHeader, and gives the id with getHeaderId.
 */
public class BaseRecyclerAdapter3<T> extends BaseRecyclerAdapter2<T> {

    protected final int titleLayoutId;

    public BaseRecyclerAdapter3(Context context, int viewType, int contentLayoutId, int titleLayoutId) {
        super(context, viewType, contentLayoutId);
        this.titleLayoutId = titleLayoutId;
    }

    public void setStyle(int style) {
        setViewType(style);
    }

    /** Rows take no clicks. */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, position, getItem(position));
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
}
