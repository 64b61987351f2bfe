/*
 * Lists ranked books with cover, name, score, category and finish status, plus an audio play
 * button for books flagged as having audio. Items live in an adapter-owned list that setItems
 * replaces and addItems appends to. With showRankNumbers set, the first three positions show top-1
 * to top-3 badge images with a bold name and later ones show a number; otherwise only the number
 * is written. An AudioInfo payload lets callers refresh just the play-button state through
 * RankAudioViewHolder. Both clicks go to one listener with position, view and item.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.adapter.bookstore.RankAudioViewHolder;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.mvp.model.RespBean.RankListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说榜单adapter
 */
public class RankBookAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Created in the constructor; setItems and addItems change its contents, not the reference.
     */
    private List<RankListRespBean.DataBean.ItemsBean> rankItems;
    private Context context;
    private OnRankItemClickListener itemClickListener;
    private boolean showRankNumbers;

    public RankBookAdapter(Context context, boolean showRankNumbers) {
        this.context = context;
        this.showRankNumbers = showRankNumbers;
        rankItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return rankItems == null ? 0 : rankItems.size();
    }

    public void addItems(List<RankListRespBean.DataBean.ItemsBean> list) {
        // A null or empty page is ignored with no refresh.
        if (list == null || list.isEmpty()) {
            return;
        }
        rankItems.addAll(list);
        notifyDataSetChanged();
    }

    public void setItems(List<RankListRespBean.DataBean.ItemsBean> list) {
        // Clears first, so a null list leaves the adapter empty.
        rankItems.clear();
        if (list != null) {
            rankItems.addAll(list);
        }
        notifyDataSetChanged();
    }

    public RankListRespBean.DataBean.ItemsBean getItem(int position) {
        // Returns null for an out-of-range position or an empty list.
        if (rankItems != null && rankItems.size() > 0 && position >= 0 && position < getItemCount()) {
            return rankItems.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry skips binding, so the holder keeps whatever it showed before.
        if (rankItems != null && rankItems.get(position) != null) {
            final RankListRespBean.DataBean.ItemsBean item = rankItems.get(position);
            if (showRankNumbers) {
                final TextView nameView = holder.getView(R.id.txt_book_name);
                holder.setVisibility(R.id.rank_no_logo, View.VISIBLE);
                // Clears the number text because the top three use the badge image.
                holder.setText(R.id.rank_no, "");
                if (position == 0) {
                    holder.setImageResource(R.id.rank_no_logo, R.drawable.icon_rank_logo_top1);
                    nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else if (position == 1) {
                    holder.setImageResource(R.id.rank_no_logo, R.drawable.icon_rank_logo_top2);
                    nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else if (position == 2) {
                    holder.setImageResource(R.id.rank_no_logo, R.drawable.icon_rank_logo_top3);
                    nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    // From the fourth item on the badge is hidden and a 1-based number shows, e.g.
                    // position 3 shows "4"; the normal typeface undoes bold left by a recycled
                    // top-three holder.
                    holder.setVisibility(R.id.rank_no_logo, View.GONE);
                    holder.setText(R.id.rank_no, String.valueOf(position + 1));
                    nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            } else {
                // Without badges only the 1-based number is written; badge visibility and typeface
                // are not touched here.
                holder.setText(R.id.rank_no, String.valueOf(position + 1));
            }
            TomatoImageGroup coverView = holder.getView(R.id.tomatoImageGroup);
            coverView.setCover(item.getCover(), item.getMark());
            holder.setText(R.id.txt_book_name, String.valueOf(item.getName()));
            holder.setText(R.id.score_text, item.getScore_text());
            // Shown as "category·finish status".
            holder.setText(R.id.txt_type_status, item.getCate1_name() + "·" + item.getFinish_cn());
            coverView.setLeftTagIcon(item.getZhulang_icon());
            final ImageView audioPlayView = holder.getView(R.id.tv_book_audio_play);
            // Audio flag 1 shows the button; its selected state marks whether this book is the
            // current audio and is playing.
            if (item.getAudio_flag() == 1) {
                audioPlayView.setVisibility(View.VISIBLE);
                AudioInfo info = AudioPlayerManager.getCurrentAudio();
                // Compares this item's id with the book id of the current audio; other books show
                // unselected.
                if (info != null && item.getId() == info.getBookId()) {
                    audioPlayView.setSelected(AudioPlayerManager.isPlaying());
                } else {
                    audioPlayView.setSelected(false);
                }
            } else {
                audioPlayView.setVisibility(View.GONE);
            }
            // Set even when the button is hidden; the click passes the position captured at bind
            // time.
            audioPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onAudioPlayClick(position, audioPlayView, item);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, holder.itemView, item);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // The first AudioInfo payload on an audio holder updates only the play-button state
            // and stops; anything else gets a full bind through super.
            for (Object p : payloads) {
                if (holder instanceof RankAudioViewHolder && p instanceof AudioInfo && rankItems.get(position) instanceof RankListRespBean.DataBean.ItemsBean) {
                    ((RankAudioViewHolder) holder).bindAudioState((AudioInfo) p, rankItems.get(position));
                    return;
                }
            }
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses RankAudioViewHolder with the rank_book_list_v2 layout, whatever the
        // viewType.
        return RankAudioViewHolder.create(context, parent, R.layout.rank_book_list_v2);
    }

    public void setOnItemClickListener(OnRankItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnRankItemClickListener {
        void onItemClick(int position, View view, RankListRespBean.DataBean.ItemsBean item);

        void onAudioPlayClick(int position, View view, RankListRespBean.DataBean.ItemsBean item);
    }
}
