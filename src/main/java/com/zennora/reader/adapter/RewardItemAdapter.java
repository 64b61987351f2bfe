package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.DataWrapperItem;
import com.zennora.reader.mvp.model.RespBean.ReadTimeRewardDetailRespBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading reward page: the card of rewards for time read (type 1), the card of rewards for
 * watching videos (type 2), the title of the recommended books (type 3) and the books (type 4).
 * A reward of gain status 1 can be claimed, 2 was claimed.
 */
public class RewardItemAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface RewardItemListener {
        void onTimeRewardClick(ReadTimeRewardDetailRespBean.DataBean.TimeRewardData timeRewardData);

        void onVideoRewardClick(ReadTimeRewardDetailRespBean.DataBean.VideoRewardDate videoRewardDate, int position);

        void onBookClick(BookInfoBean bookInfoBean);
    }

    private static final int TYPE_TIME = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_TITLE = 3;
    private static final int TYPE_BOOK = 4;
    private static final int STATUS_CLAIMABLE = 1;
    private static final int STATUS_CLAIMED = 2;

    private final Context context;
    private final RewardItemListener listener;
    private final List<DataWrapperItem> items = new ArrayList<>();
    /** Video rewards gained since the cards were last loaded. */
    private int gainedVideoRewards;
    /** Whether a reward was claimed since the cards were last loaded. */
    private boolean claimed;

    public RewardItemAdapter(Context context, List<DataWrapperItem> items, RewardItemListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(items);
    }

    public void setItems(List<DataWrapperItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        gainedVideoRewards = 0;
        claimed = false;
        notifyDataSetChanged();
    }

    /** Appends the books of a further page; its cards and title are already shown. */
    public void addItems(List<DataWrapperItem> data) {
        if (data == null) {
            return;
        }
        int start = items.size();
        for (DataWrapperItem item : data) {
            if (item.type == TYPE_BOOK) {
                items.add(item);
            }
        }
        notifyItemRangeInserted(start, items.size() - start);
    }

    public DataWrapperItem getWrapperItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void updateTimeReward(DataWrapperItem item) {
        replaceCard(item);
    }

    public void updateVideoReward(DataWrapperItem item) {
        gainedVideoRewards = 0;
        replaceCard(item);
    }

    private void replaceCard(DataWrapperItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == item.type) {
                items.set(i, item);
                claimed = false;
                notifyItemChanged(i);
                return;
            }
        }
    }

    /** True when a reward was claimed since the cards were loaded, so they must be loaded again. */
    public boolean shouldRefresh() {
        return claimed;
    }

    /** A video was watched to its end: its reward counts as gained on the card. */
    public void onVideoRewardGained() {
        gainedVideoRewards++;
        claimed = true;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == TYPE_VIDEO) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_TIME || viewType == TYPE_VIDEO ? R.layout.item_earn_online_task
                : viewType == TYPE_TITLE ? R.layout.item_section_title : R.layout.item_book_list;
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object data = items.get(position).data;
        switch (getItemViewType(position)) {
            case TYPE_TIME: {
                final ReadTimeRewardDetailRespBean.DataBean.TimeRewardData card =
                        (ReadTimeRewardDetailRespBean.DataBean.TimeRewardData) data;
                int total = 0;
                int done = 0;
                boolean claimable = false;
                if (card.getTime_rewards() != null) {
                    for (ReadTimeRewardDetailRespBean.DataBean.TimeRewardData.TimeReward reward : card.getTime_rewards()) {
                        total++;
                        done += reward.getGain_status() == STATUS_CLAIMED ? 1 : 0;
                        claimable |= reward.getGain_status() == STATUS_CLAIMABLE;
                    }
                }
                final boolean canClaim = claimable;
                bindCard(holder, R.string.reward_time_title, done, total,
                        done == total ? R.string.reward_done : R.string.reward_claim, canClaim, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (canClaim && listener != null) {
                                    claimed = true;
                                    listener.onTimeRewardClick(card);
                                }
                            }
                        });
                break;
            }
            case TYPE_VIDEO: {
                final ReadTimeRewardDetailRespBean.DataBean.VideoRewardDate card =
                        (ReadTimeRewardDetailRespBean.DataBean.VideoRewardDate) data;
                int total = 0;
                int done = gainedVideoRewards;
                if (card.getVideo_rewards() != null) {
                    for (ReadTimeRewardDetailRespBean.DataBean.VideoRewardDate.VideoReward reward : card.getVideo_rewards()) {
                        total++;
                        done += reward.getGain_status() == STATUS_CLAIMED ? 1 : 0;
                    }
                }
                done = Math.min(done, total);
                final boolean canWatch = done < total;
                bindCard(holder, R.string.reward_video_title, done, total,
                        canWatch ? R.string.reward_watch : R.string.reward_done, canWatch, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (canWatch && listener != null) {
                                    listener.onVideoRewardClick(card, holder.getAdapterPosition());
                                }
                            }
                        });
                break;
            }
            case TYPE_TITLE:
                holder.setText(R.id.tv_title, (String) data);
                break;
            default: {
                final BookInfoBean book = (BookInfoBean) data;
                BookListAdapter.bindBookRow(holder, book, book.getMark());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBookClick(book);
                        }
                    }
                });
            }
        }
    }

    private void bindCard(ViewHolder holder, int titleRes, int done, int total, int buttonRes, boolean enabled,
                          View.OnClickListener click) {
        holder.setText(R.id.tv_title, context.getString(titleRes));
        holder.setText(R.id.tv_desc, context.getString(R.string.reward_progress, done, total));
        holder.setText(R.id.tv_btn, context.getString(buttonRes));
        holder.getView(R.id.tv_btn).setEnabled(enabled);
        holder.setViewClickListener(R.id.tv_btn, click);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
