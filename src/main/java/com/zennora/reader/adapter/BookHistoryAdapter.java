package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The books the user has read, newest first. Out of edit mode a row opens its book (the read
 * button at its last chapter, the cover its detail page); in edit mode a row is selected or not.
 */
public class BookHistoryAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface BookHistoryAdapterListener {
        /** showAddShelf is true when the book is already on the shelf. */
        void onItemClick(int position, BookHistoryModel item, boolean showAddShelf);

        void onItemReadClick(int position, BookHistoryModel bookHistory);

        void onBookDetailClick(int bookId);

        void onSelectionChanged(int bookId, View view, BookHistoryModel item, boolean shouldAdd);
    }

    private final Context context;
    private final List<BookHistoryModel> items = new ArrayList<>();
    private final List<BookHistoryModel> selectedItems = new ArrayList<>();
    private BookHistoryAdapterListener listener;
    private boolean editMode;

    public BookHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setListener(BookHistoryAdapterListener listener) {
        this.listener = listener;
    }

    public List<BookHistoryModel> getItems() {
        return items;
    }

    public BookHistoryModel getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setData(List<BookHistoryModel> data) {
        items.clear();
        selectedItems.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<BookHistoryModel> data) {
        if (data != null && !data.isEmpty()) {
            int start = items.size();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public List<BookHistoryModel> getSelectedItems() {
        return selectedItems;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_book_history_new, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BookHistoryModel item = items.get(position);
        ((TomatoImageGroup) holder.getView(R.id.tomatoImageGroup)).setCover(item.cover, item.audio_flag == 1 ? 0 : item.mark);
        holder.setText(R.id.txt_book_name, item.book_name);
        holder.setText(R.id.txt_book_time, item.showTime);
        final CheckBox checkBox = holder.getView(R.id.cb_select);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedItems.contains(item));
        holder.setVisibility(R.id.tv_read_now, editMode ? View.GONE : View.VISIBLE);
        holder.setViewClickListener(R.id.tv_read_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemReadClick(holder.getAdapterPosition(), item);
                }
            }
        });
        holder.setViewClickListener(R.id.tomatoImageGroup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    holder.itemView.performClick();
                } else if (listener != null) {
                    listener.onBookDetailClick(item.book_id);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    boolean add = !selectedItems.contains(item);
                    if (add) {
                        selectedItems.add(item);
                    } else {
                        selectedItems.remove(item);
                    }
                    checkBox.setChecked(add);
                    if (listener != null) {
                        listener.onSelectionChanged(item.book_id, v, item, add);
                    }
                } else if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), item,
                            PickupPresenter.getInstance().isOnShelf(item.book_id));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
