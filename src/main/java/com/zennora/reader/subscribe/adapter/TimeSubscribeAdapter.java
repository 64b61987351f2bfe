/*
 * Lists time-based subscription options as clickable rows that show a title and a description. It
 * reuses the chapter-purchase row layout and always hides that layout's tag. TimeViewHolder is an
 * inner class, so clicks read the adapter's current listener and pass it the row position and
 * option captured at bind time.
 */
package com.zennora.reader.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.TimeSubscribeOptions;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;

import java.util.List;

/**
 * Description  : 时间订阅适配器
 * PackageName  : com.zennora.reader.subscribe.adapter
 */
public class TimeSubscribeAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List<TimeSubscribeOptions> options;
    private TimeClickListener listener;

    public TimeSubscribeAdapter(Context context, List<TimeSubscribeOptions> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    /**
     * Only replaces the list reference. The caller must notify the adapter for the visible rows to
     * change.
     */
    public void setOptions(List<TimeSubscribeOptions> options) {
        this.options = options;
    }

    public void setListener(TimeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TimeViewHolder, and a null list
        // reports zero rows, so this line is not reached then.
        TimeViewHolder timeHolder = (TimeViewHolder) holder;
        timeHolder.bind(position, options.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This adapter inflates the same layout as ChapterSubscribeAdapter, so it needs the
        // ll_item, tv_title, tv_info1 and tv_tag IDs defined there.
        return new TimeViewHolder(inflater.inflate(R.layout.layout_subscribe_chapter, parent, false));
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder {
        private final View itemLayout;
        private final TextView titleView;
        private final TextView infoView;
        private final TextView tagView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.ll_item);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.infoView = itemView.findViewById(R.id.tv_info1);
            this.tagView = itemView.findViewById(R.id.tv_tag);
            itemView.getContext();
        }

        public void bind(int position, TimeSubscribeOptions item) {
            {
                // Time options never show a discount tag.
                tagView.setVisibility(View.GONE);
                titleView.setText(StringUtils.nullToEmpty(item.getTitle()));
                infoView.setText(StringUtils.nullToEmpty(item.getDescription()));
                // Each bind installs a fresh handler, so a reused row always reports its current
                // position and option.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTimeClick(position, item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the index and option of the tapped row. The adapter checks for a null listener
     * before calling it.
     */
    public interface TimeClickListener {
        void onTimeClick(int index, TimeSubscribeOptions item);
    }
}
