package com.zennora.reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.bean.NovelRecordInfo;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import java.util.List;

/**
 * The books on the user's shelf side by side in the book store; a click reads the book.
 */
public class ShelfRecordAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final List<NovelRecordInfo> records;

    public ShelfRecordAdapter(List<NovelRecordInfo> records) {
        this.records = records;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent.getContext(), LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_explore_recommend_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NovelRecordInfo record = records.get(position);
        GlideUtils.loadImgFromUrl(holder.itemView.getContext(), record.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.setVisibility(R.id.corner_mark_view, View.GONE);
        holder.setText(R.id.tv_book_name, record.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openBookDetail(v.getContext(), record.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }
}
