package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks of a book: chapter, marked text and date. A click opens the mark; a long press
 * opens the list's context menu (delete).
 */
public class BookmarkAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnBookmarkClickListener {
        void onBookmarkClick(BookmarkModel model);
    }

    private final Context context;
    private final List<BookmarkModel> bookmarks = new ArrayList<>();
    private OnBookmarkClickListener listener;

    public BookmarkAdapter(Context context) {
        this.context = context;
    }

    public void setOnBookmarkClickListener(OnBookmarkClickListener listener) {
        this.listener = listener;
    }

    public void setBookmarks(List<BookmarkModel> data) {
        bookmarks.clear();
        if (data != null) {
            bookmarks.addAll(data);
        }
        notifyDataSetChanged();
    }

    public BookmarkModel getBookmark(int position) {
        return position >= 0 && position < bookmarks.size() ? bookmarks.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_bookmark, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookmarkModel model = bookmarks.get(position);
        holder.setText(R.id.tv_chapter_name, model.chapter_name);
        holder.setText(R.id.tv_content, model.content == null ? "" : model.content.trim());
        holder.setText(R.id.tv_time, model.create_dt);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookmarkClick(model);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return v.showContextMenu();
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }
}
