package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout. A screen binds each row by overriding convert; a click on a
 * row goes to the item click listener.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final Context context;
    protected final int layoutId;
    private final List<T> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(context, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
        convert(holder, position, getItem(position));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (!convert(holder, position, getItem(position), payloads)) {
            onBindViewHolder(holder, position);
        }
    }

    /** Binds a row; returns true when the payloads were handled, else the row is bound in full. */
    public boolean convert(ViewHolder holder, int position, T item, List<Object> payloads) {
        return false;
    }

    public void convert(ViewHolder holder, int position, T item) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getData() {
        return items;
    }

    /** Replaces the rows. */
    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Appends rows after the ones held. */
    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /** Removes the row at position; offset is the number of rows shown above the data. */
    public void delete(int position, int offset) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position + offset);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
