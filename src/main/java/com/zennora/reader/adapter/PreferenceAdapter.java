package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.bean.PerferencesDataWraper;
import com.zennora.reader.mvp.model.RespBean.ReaderPerferenceResp;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading tastes the user may pick: a tap picks or drops one, its arrow opens it to show the
 * kinds of books it holds.
 */
public class PreferenceAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface PreferenceItemListener {
        boolean onExpandClick(PerferencesDataWraper wraper, int position);

        void onItemClick(PerferencesDataWraper wraper, int position);
    }

    private final Context context;
    private final List<PerferencesDataWraper> items = new ArrayList<>();
    private PreferenceItemListener listener;

    public PreferenceAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(PreferenceItemListener listener) {
        this.listener = listener;
    }

    public void setData(List<PerferencesDataWraper> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void toggleSelect(PerferencesDataWraper wraper, int position) {
        wraper.setSelected(!wraper.isSelected());
        notifyItemChanged(position);
    }

    public boolean hasSelected() {
        return getSelectedCount() > 0;
    }

    public int getSelectedCount() {
        int count = 0;
        for (PerferencesDataWraper item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /** The ids of the picked tastes, joined by commas. */
    public String getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (PerferencesDataWraper item : items) {
            if (item.isSelected() && item.getData() != null) {
                ids.add(String.valueOf(item.getData().getId()));
            }
        }
        return TextUtils.join(",", ids);
    }

    /** The kinds of books of the picked tastes. */
    public List<ReaderPerferenceResp.Data.ListBeanX.ListBean> getSelectedItems() {
        List<ReaderPerferenceResp.Data.ListBeanX.ListBean> selected = new ArrayList<>();
        for (PerferencesDataWraper item : items) {
            if (item.isSelected() && item.getData() != null && item.getData().getList() != null) {
                selected.addAll(item.getData().getList());
            }
        }
        return selected;
    }

    /** Drops every pick and closes every taste. */
    public void resetState() {
        for (PerferencesDataWraper item : items) {
            item.setSelected(false);
            item.setExpand(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_preference, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PerferencesDataWraper item = items.get(position);
        ReaderPerferenceResp.Data.ListBeanX group = item.getData();
        holder.setText(R.id.tv_name, group == null ? "" : group.getName());
        holder.itemView.setBackgroundColor(item.isSelected() ? 0xFFFFE8E6 : 0xFFF5F5F5);
        List<String> kinds = new ArrayList<>();
        if (group != null && group.getList() != null) {
            for (ReaderPerferenceResp.Data.ListBeanX.ListBean kind : group.getList()) {
                kinds.add(kind.getName());
            }
        }
        holder.setText(R.id.tv_desc, TextUtils.join(" ", kinds));
        holder.setVisibility(R.id.tv_desc, item.isExpand() ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.tv_more, kinds.isEmpty() ? View.GONE : View.VISIBLE);
        holder.setViewClickListener(R.id.tv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExpandClick(item, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
