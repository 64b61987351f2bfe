package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.RewardRankRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The readers who rewarded a book, best first: rank, avatar, name and points, with the VIP mark.
 * A trailing entry of data type -2 is the list's footer. A tap on a row goes to the listener.
 */
public class RankAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnRankItemClickListener {
        void onItemClick(int position, RewardRankRespBean.DataBean.RankBean rankBean);
    }

    private static final int TYPE_RANK = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final OnRankItemClickListener listener;
    private final List<RewardRankRespBean.DataBean.RankBean> ranks = new ArrayList<>();

    public RankAdapter(Context context, int rankType, OnRankItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<RewardRankRespBean.DataBean.RankBean> data) {
        ranks.clear();
        if (data != null) {
            ranks.addAll(data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return ranks.get(position).data_type == -2 ? TYPE_FOOTER : TYPE_RANK;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FOOTER ? R.layout.item_reward_rank_footer : R.layout.item_reward_rank_list;
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RewardRankRespBean.DataBean.RankBean rank = ranks.get(position);
        if (getItemViewType(position) == TYPE_FOOTER) {
            holder.setText(R.id.desc, context.getString(R.string.rank_footer_tip));
            return;
        }
        holder.setText(R.id.rank_tv, String.valueOf(rank.rank > 0 ? rank.rank : position + 1));
        holder.setText(R.id.nick_name, rank.nick_name);
        holder.setText(R.id.point_tv, context.getString(R.string.rank_point, rank.contribution));
        ImageView avatar = holder.getView(R.id.iv_avatar);
        if (!TextUtils.isEmpty(rank.avatar)) {
            GlideUtils.loadImgFromUrlAsBitmap(context, rank.avatar, avatar, R.drawable.default_avatar);
        } else {
            avatar.setImageResource(R.drawable.default_avatar);
        }
        holder.setVisibility(R.id.icon_vip_around, rank.is_vip == 1 && UserManager.getUserAccount().isVipOpen()
                ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.userlevel_logo, View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), rank);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ranks.size();
    }
}
