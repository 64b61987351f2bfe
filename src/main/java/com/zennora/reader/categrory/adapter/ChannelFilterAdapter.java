/*
 * Shows a row of channel label filters and tracks which one is selected. setLabels fills the list,
 * and onCreateViewHolder picks one of three layouts from compactStyle and the ReaderConfigUtil
 * flag. Each bind styles its row as selected or not by comparing its position with
 * selectedPosition. A tap reports the label to OnFilterClickListener, then moves the selection and
 * rebinds all rows.
 */
package com.zennora.reader.categrory.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List<ChannelBean.LabelBean> labels;
    private OnFilterClickListener listener;
    /**
     * Fixed at construction. It only affects which layout onCreateViewHolder inflates.
     */
    private boolean compactStyle = false;
    /**
     * Defaults to 0, so the first label shows as selected until another position is set or tapped.
     */
    private int selectedPosition;

    public ChannelFilterAdapter(Context context, boolean compactStyle) {
        inflater = LayoutInflater.from(context);
        this.compactStyle = compactStyle;
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    public ChannelBean.LabelBean getItem(int position) {
        if (labels == null || labels.size() <= 0 || position < 0 || position >= getItemCount()) {
            return null;
        }
        return labels.get(position);
    }

    /**
     * Copies the labels into the adapter's own list and rebinds. data must be non-null, because
     * addAll is called on it.
     */
    public void setLabels(List<ChannelBean.LabelBean> data) {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.clear();
        labels.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        listener = onFilterClickListener;
    }

    /**
     * Does not notify, so the new highlight appears only on the next bind, such as after setLabels
     * or a tap.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder) {
            FilterViewHolder normalViewHolder = (FilterViewHolder) holder;
            normalViewHolder.bind(position, labels.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Compact mode uses the v3 layout when the flag is on and the v2 layout otherwise.
        // Non-compact mode always uses the plain layout.
        if (compactStyle) {
            return new FilterViewHolder(inflater.inflate(ReaderConfigUtil.isCategoryOptimizeV2Enabled()? R.layout.category_list_filter_item_v3 : R.layout.category_list_filter_item_v2, parent, false));
        }
        return new FilterViewHolder(inflater.inflate(R.layout.category_list_filter_item, parent, false));
    }

    public interface OnFilterClickListener {
        void onFilterSelected(ChannelBean.LabelBean item, int position);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private RelativeLayout rootView;

        FilterViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            nameView = itemView.findViewById(R.id.tv_filter_name);
        }

        public void bind(int position, final ChannelBean.LabelBean label) {
            itemView.setTag(position);
            if (label == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            // Both the root and the name get the selected state, so selector backgrounds and text
            // colours on either follow the selection. The typeface is reset to normal for rows
            // that were bold before being recycled.
            if (selectedPosition == position) {
                rootView.setSelected(true);
                nameView.setSelected(true);
                nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                nameView.setSelected(false);
                rootView.setSelected(false);
                nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            // A label with an empty name is hidden. Visibility is set back to visible for named
            // labels, since a recycled row may have been hidden before.
            if (!StringUtils.isEmpty(label.getName())) {
                nameView.setText(label.getName());
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener a tap does nothing, not even a change of highlight. With
                    // one, the listener is called first, then the selection moves and all rows
                    // rebind.
                    if (listener != null) {
                        listener.onFilterSelected(label, position);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
