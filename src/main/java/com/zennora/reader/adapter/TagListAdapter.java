package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.RespBean.TagBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags suggested for a search, one a cell; a tap on a tag goes to the tag click listener.
 */
public class TagListAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnTagClickListener {
        void onTagClick(TagBean tagBean, int position);
    }

    private final Context context;
    private final List<TagBean> tags = new ArrayList<>();
    private OnTagClickListener listener;

    public TagListAdapter(Context context) {
        this.context = context;
    }

    public void setTags(List<TagBean> data) {
        tags.clear();
        if (data != null) {
            tags.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public TagBean getItem(int position) {
        return position >= 0 && position < tags.size() ? tags.get(position) : null;
    }

    /** The tag as the cell at position shows it: only a tag with a name is shown. */
    public TagBean getSecondaryItem(int position) {
        TagBean tag = getItem(position);
        return tag == null || TextUtils.isEmpty(tag.getTag_name()) ? null : tag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.layout_tag_textview_default, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TagBean tag = tags.get(position);
        holder.setText(R.id.tv_tag, tag.getTag_name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(tag, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
