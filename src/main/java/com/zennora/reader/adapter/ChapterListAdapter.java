package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A book's chapter list: volume rows (type 1) in bold, chapters with their state (a VIP chapter
 * not yet bought is marked as paid, a downloaded one as downloaded) and the current chapter in
 * red. A click on a row goes to the chapter click listener.
 */
public class ChapterListAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnChapterClickListener {
        void onChapterClick(BookChapterModel chapter);
    }

    private final Context context;
    private final List<BookChapterModel> chapters = new ArrayList<>();
    private int currentChapterId = -1;
    private OnChapterClickListener listener;

    public ChapterListAdapter(Context context) {
        this.context = context;
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.listener = listener;
    }

    /** Shows the chapters; the one of id currentChapterId is marked as being read. */
    public void setChapters(List<BookChapterModel> data, int currentChapterId) {
        chapters.clear();
        if (data != null) {
            chapters.addAll(data);
        }
        this.currentChapterId = currentChapterId;
        notifyDataSetChanged();
    }

    public BookChapterModel getItemAt(int position) {
        return position >= 0 && position < chapters.size() ? chapters.get(position) : null;
    }

    /** Sets the downloaded flag of the chapters of the given ids. */
    public void markDownloadedIds(Collection<Integer> ids, int downloaded) {
        if (ids == null) {
            return;
        }
        for (BookChapterModel chapter : chapters) {
            if (ids.contains(chapter.id)) {
                chapter.downloaded = downloaded;
            }
        }
        notifyDataSetChanged();
    }

    /** Sets the bought flag of the chapters of the given ids. */
    public void markBoughtIds(Collection<Integer> ids, int buy) {
        if (ids == null) {
            return;
        }
        for (BookChapterModel chapter : chapters) {
            if (ids.contains(chapter.id)) {
                chapter.buy = buy;
            }
        }
        notifyDataSetChanged();
    }

    public void markBoughtId(int id, int buy) {
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        markBoughtIds(ids, buy);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_chapter_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookChapterModel chapter = chapters.get(position);
        TextView nameView = holder.getView(R.id.tv_chapter_name);
        nameView.setText(chapter.name);
        nameView.getPaint().setFakeBoldText(chapter.type == 1);
        nameView.setTextColor(chapter.id == currentChapterId ? Color.parseColor("#D33C33") : Color.parseColor("#333333"));
        String status = "";
        if (chapter.type != 1) {
            if (chapter.downloaded == 1) {
                status = context.getString(R.string.chapter_status_downloaded);
            } else if (chapter.vip == 1 && chapter.buy != 1) {
                status = context.getString(R.string.chapter_status_locked);
            }
        }
        holder.setText(R.id.tv_status, status);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterClick(chapter);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }
}
