/*
 * Lists chapter-purchase options, each showing a title, a discounted price, an optional discount
 * tag and a clickable row. For each row, bind asks SubscribeManager for a discount percentage from
 * the configured batch discounts and the option's chapter count, then scales the option's amount
 * by it. ChapterViewHolder is an inner class, so it reads the adapter's listener when a click
 * happens, and a later setListener call affects rows that already exist.
 */
package com.zennora.reader.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeOptions;
import com.zennora.reader.subscribe.SubscribeManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;

import java.util.List;

/**
 * Description  : 章节购买适配器
 * PackageName  : com.zennora.reader.subscribe.adapter
 */
public class ChapterSubscribeAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List<ChapterSubscribeOptions> options;
    /**
     * Read when a click happens, not when a row is bound. A null value makes clicks do nothing.
     */
    private ChapterClickListener listener;

    public ChapterSubscribeAdapter(Context context, List<ChapterSubscribeOptions> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, which keeps onBindViewHolder from dereferencing options.
        return options == null ? 0 : options.size();
    }

    public void setOptions(List<ChapterSubscribeOptions> options) {
        this.options = options;
        notifyDataSetChanged();
    }

    public void setListener(ChapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast holds because onCreateViewHolder only creates ChapterViewHolder.
        ChapterViewHolder contentHolder = (ChapterViewHolder) holder;
        contentHolder.bind(position, options.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterViewHolder(inflater.inflate(R.layout.layout_subscribe_chapter, parent, false));
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final View itemLayout;
        private final TextView titleView;
        private final TextView infoView;
        private final TextView tagView;

        ChapterViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.ll_item);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.infoView = itemView.findViewById(R.id.tv_info1);
            this.tagView = itemView.findViewById(R.id.tv_tag);
            this.context = itemView.getContext();
        }

        public void bind(int position, ChapterSubscribeOptions item) {
            titleView.setText(item.getTitle());
            // The percentage depends on the option's chapter count and the batch discount table
            // from ReaderConfigUtil.
            int dcPercent = SubscribeManager.getInstance().getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), item.getChapter_count());
            // Integer arithmetic truncates the result. For example, amount 55 at 90 percent gives
            // 4950 / 100 = 49. Multiplying before dividing keeps precision that 90 / 100 would
            // lose by becoming 0.
            int amount = item.getAmount() * dcPercent / 100;
            String into = context.getResources().getString(R.string.charge_custom_point, amount);
            infoView.setText(into);

            String dcDesc = SubscribeManager.getInstance().getDiscountDesc(item);
            // The tag is hidden when there is no discount description, and its text is cleared so
            // a reused row shows no stale tag.
            tagView.setVisibility(StringUtils.isEmpty(dcDesc) ? View.GONE : View.VISIBLE);
            tagView.setText(StringUtils.isEmpty(dcDesc) ? "" : dcDesc);

            // The enabled state is set first and read back on the next line, so the colours and
            // the click handler always follow the option's disable flag.
            itemLayout.setEnabled(!item.isDisable());
            if (itemLayout.isEnabled()) {
                titleView.setTextColor(itemView.getResources().getColor(R.color.gray_33));
                infoView.setTextColor(itemView.getResources().getColor(R.color.gray_88));
                // The listener captures the position and item passed to this bind call.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onChapterClick(position, item);
                        }
                    }
                });
            } else {
                // Disabled rows use grey text and lose their click handler, so a reused row that
                // was enabled before stops responding.
                titleView.setTextColor(itemView.getResources().getColor(R.color.gray_99));
                infoView.setTextColor(itemView.getResources().getColor(R.color.gray_99));
                itemLayout.setOnClickListener(null);
            }
        }
    }

    public interface ChapterClickListener {
        void onChapterClick(int index, ChapterSubscribeOptions item);
    }
}
