/*
 * RecyclerView holder that records the adapter position as an Integer tag on its item view; bind
 * ignores its data argument and only sets that tag.
 */
package com.zennora.reader.adapter.bookstore;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GenericViewHolder<T> extends RecyclerView.ViewHolder {
    public GenericViewHolder(View itemView) {
        super(itemView);
    }


    public void setPositionTag(int index) {
        this.itemView.setTag(Integer.valueOf(index));
    }

    public void bind(int position, T t) {
        this.itemView.setTag(Integer.valueOf(position));
    }
}
