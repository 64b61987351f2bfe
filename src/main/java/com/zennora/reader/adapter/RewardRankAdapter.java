/*
 * Shows a reward ranking as a grid in which the first three entries are podium cards, later
 * entries are full-width list rows, and a specially marked last entry becomes a footer with a tip.
 * getItemViewType picks the layout by position, onAttachedToRecyclerView gives only the three
 * podium positions a single grid span, and onCreateViewHolder inflates the matching holder.
 * Holders bind an entry's nickname, avatar, contribution points, VIP marks and user level, and
 * send avatar taps to OnRankItemClickListener. The footer's tip text depends on rewardType, and
 * its height depends on how many entries there are.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.RewardRankRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.UserManager;

import java.util.ArrayList;
import java.util.List;

public class RewardRankAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Chooses the footer tip: 2 selects one string, and any other value selects the other.
     */
    private int rewardType;

    private List<RewardRankRespBean.DataBean.RankBean> rankList = new ArrayList<>();

    private OnRankItemClickListener listener;

    private LayoutInflater inflater;

    public RewardRankAdapter(Context context, int rewardType, OnRankItemClickListener listener) {
        this.rewardType = rewardType;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return rankList == null ? 0 : rankList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry is fetched before the position checks, so the position must be inside
        // rankList.
        RewardRankRespBean.DataBean.RankBean rankBean = rankList.get(position);
        // Positions 0, 1 and 2 give types 2, 1 and 3, which inflate the top2, top1 and top3
        // layouts, so the top1 layout lands in the middle cell of the podium row.
        if (position == 0) {
            return 2;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 3;
        }
        // Only the last entry becomes the footer, and only when its data_type is -2. A -2 entry at
        // any other position gets the layout its position would otherwise give.
        if (position == rankList.size() - 1 && rankBean != null && rankBean.data_type == -2) {
            return 5;
        }
        return 4;
    }

    /**
     * A null or empty list is ignored and the previous entries stay. Entries are copied into the
     * adapter's own list and no change notification is sent, so the caller must refresh the view.
     */
    public void setRankList(List<RewardRankRespBean.DataBean.RankBean> rankList) {
        if (rankList == null || rankList.isEmpty()) {
            return;
        }
        if (this.rankList == null) {
            this.rankList = new ArrayList<>();
        }
        this.rankList.clear();
        this.rankList.addAll(rankList);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Positions 0 to 2 take one span each, and all others take the full row. With a span
            // count of 3, the podium cards share one row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < 0 || position > 2) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // FooterViewHolder is not a RewardRankViewHolder, so it has its own bind that takes no
        // entry.
        if (holder instanceof RewardRankViewHolder) {
            ((RewardRankViewHolder) holder).bind(position, rankList.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new TopRankViewHolder(inflater.inflate(R.layout.item_reward_rank_card_top1,
                        parent, false));
            case 2:
                return new TopRankViewHolder(inflater.inflate(R.layout.item_reward_rank_card_top2,
                        parent, false));
            case 3:
                return new TopRankViewHolder(inflater.inflate(R.layout.item_reward_rank_card_top3,
                        parent, false));
            case 4:
                return new ListRankViewHolder(inflater.inflate(R.layout.item_reward_rank_list,
                        parent, false));
            case 5:
                return new FooterViewHolder(inflater.inflate(R.layout.item_reward_rank_footer,
                        parent, false));
            default:
                break;
        }
        return null;
    }

    public interface OnRankItemClickListener {
        void onRankClick(int position, RewardRankRespBean.DataBean.RankBean rankBean);
    }

    /**
     * Looks up the views shared by the card and row layouts. Subclasses override bind and call it
     * first, so the item view is always tagged with its position.
     */
    public class RewardRankViewHolder<T> extends RecyclerView.ViewHolder {

        TextView rankTextView;
        TextView nickNameView;
        View avatarLayout;
        ImageView vipIconView;
        ImageView avatarView;
        TextView pointView;
        ImageView levelLogoView;

        public RewardRankViewHolder(View itemView) {
            super(itemView);
            rankTextView = itemView.findViewById(R.id.rank_tv);
            nickNameView = itemView.findViewById(R.id.nick_name);
            avatarLayout = itemView.findViewById(R.id.avatar_layout);
            vipIconView = itemView.findViewById(R.id.icon_vip_around);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            pointView = itemView.findViewById(R.id.point_tv);
            levelLogoView = itemView.findViewById(R.id.userlevel_logo);
        }

        public void bind(final int position, T data) {
            itemView.setTag(Integer.valueOf(position));
        }
    }

    public class TopRankViewHolder extends RewardRankViewHolder<RewardRankRespBean
            .DataBean.RankBean> {

        ImageView crownIcon;

        public TopRankViewHolder(View itemView) {
            super(itemView);
            crownIcon = itemView.findViewById(R.id.icon_vip_crown);
        }

        @Override
        public void bind(final int position, final RewardRankRespBean.DataBean.RankBean rankBean) {
            super.bind(position, rankBean);
            if (rankBean == null) {
                return;
            }
            // Podium cards show no rank number.
            rankTextView.setText("");
            // data_type -1 marks an empty podium slot: points are cleared and the avatar, name and
            // crown are hidden.
            if (rankBean.data_type == -1) {
                pointView.setText("");
                avatarLayout.setVisibility(View.GONE);
                nickNameView.setVisibility(View.GONE);
                crownIcon.setVisibility(View.GONE);
            } else {
                avatarLayout.setVisibility(View.VISIBLE);
                nickNameView.setVisibility(View.VISIBLE);
                nickNameView.setText(rankBean.nick_name);
                // Any failure in this block, such as a null nickname, falls back to the full name
                // on a single line.
                try {
                    int screeWidth = DensityUtil.getScreenWidth(context);
                    // Usable width per card in pixels: the screen minus 16dp on each side, split
                    // three ways, minus 12dp on each side of the card.
                    int itemMaxWidth = (screeWidth - DensityUtil.dp2px(16) * 2)/3 - DensityUtil.dp2px(12)*2;
                    int textLen = rankBean.nick_name.length();
                    int displayWidthTextLen = nickNameView.getPaint().breakText(rankBean.nick_name, true, itemMaxWidth, null);
                    // When breakText reports that fewer characters fit than the name has, the name
                    // is cut to half the fitting count, then "**", then its last two characters. A
                    // 12-character name with 8 fitting shows characters 1 to 4, "**", and
                    // characters 11 and 12.
                    if(textLen > displayWidthTextLen){
                        int showLen = displayWidthTextLen /2;
                        String showText = rankBean.nick_name.substring(0,showLen)+"**"+ rankBean.nick_name.substring(textLen-2);
                        nickNameView.setText(showText);
                    }

                }catch (Throwable t){
                    t.printStackTrace();
                    nickNameView.setText(rankBean.nick_name);
                    nickNameView.setSingleLine();
                }
                if (!TextUtils.isEmpty(rankBean.avatar)) {
                    GlideUtils.loadImgFromUrlAsBitmap(context, rankBean.avatar, avatarView,
                            R.drawable.default_avatar);
                }
                // The click listener captures this bind's position and entry, and every rebind
                // replaces it.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRankClick(position, rankBean);
                        }
                    }
                });
                // The crown and the VIP ring show only when the entry is VIP and the current
                // account has VIP switched on. Both branches set visibility because holders are
                // recycled.
                if (rankBean.is_vip == 1 && UserManager.getUserAccount().isVipOpen()) {
                    crownIcon.setVisibility(View.VISIBLE);
                    vipIconView.setVisibility(View.VISIBLE);
                } else {
                    crownIcon.setVisibility(View.GONE);
                    vipIconView.setVisibility(View.GONE);
                }
                pointView.setText(rankBean.contribution + "点");
                // hasUserLevel decides for every row whether a level icon is shown, and the icon
                // itself comes from the entry's user_level.
                if (DeviceUtils.hasUserLevel()) {
                    levelLogoView.setVisibility(View.VISIBLE);
                    levelLogoView.setImageResource(DeviceUtils.getLevelIconRes(rankBean
                            .user_level));
                }else {
                    levelLogoView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * List rows are bound without a null check, so every entry past the podium must be non-null.
     */
    public class ListRankViewHolder extends RewardRankViewHolder<RewardRankRespBean.DataBean.RankBean> {

        public ListRankViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final int position, final RewardRankRespBean.DataBean.RankBean rankBean) {
            super.bind(position, rankBean);
            // The rank is the one-based position, so position 3 shows 4.
            rankTextView.setText(String.valueOf(position + 1));
            nickNameView.setText(rankBean.nick_name);
            pointView.setText(rankBean.contribution + "点");
            if (!TextUtils.isEmpty(rankBean.avatar)) {
                GlideUtils.loadImgFromUrlAsBitmap(context, rankBean.avatar, avatarView,
                        R.drawable.default_avatar);
            }
            // VIP entries get a badge at the end of the name and a smaller avatar
            // (element_margin_20) than others (element_margin_24). The size is set in both
            // branches because the holder may previously have been bound to the other kind of
            // entry.
            if (rankBean.is_vip == 1 && UserManager.getUserAccount().isVipOpen()) {
                vipIconView.setVisibility(View.VISIBLE);
                nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R
                        .drawable.icon_vip_rank, 0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
                params.width = (int) context.getResources().getDimension(R.dimen.element_margin_20);
                params.height = (int) context.getResources().getDimension(R.dimen.element_margin_20);
                avatarView.setLayoutParams(params);
            } else {
                vipIconView.setVisibility(View.GONE);
                nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
                params.width = (int) context.getResources().getDimension(R.dimen.element_margin_24);
                params.height = (int) context.getResources().getDimension(R.dimen.element_margin_24);
                avatarView.setLayoutParams(params);
            }
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRankClick(position, rankBean);
                    }
                }
            });
            if (DeviceUtils.hasUserLevel()) {
                levelLogoView.setVisibility(View.VISIBLE);
                levelLogoView.setImageResource(DeviceUtils.getLevelIconRes(rankBean
                        .user_level));
                // Adds 30dp of right padding to the name while the level icon is shown, and resets
                // the padding to 0 otherwise.
                nickNameView.setPadding(0,0, DensityUtil.dp2px(30),0);
            }else {
                levelLogoView.setVisibility(View.GONE);
                nickNameView.setPadding(0,0, 0,0);
            }
        }
    }

    /**
     * Footer row showing a tip string, with a height that depends on the size of the list.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView descView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            descView = itemView.findViewById(com.wbl.ad.yzz.R.id.desc);
        }

        public void bind(int position) {
            itemView.setTag(Integer.valueOf(position));
            if (rewardType == 2) {
                descView.setText(R.string.reward_rank_200_tips);
            } else {
                descView.setText(R.string.reward_rank_100_tips);
            }
            // When the list holds at most four entries and this is the last position, the footer
            // is stretched to 300dp. Otherwise a last-position footer is 45dp, and other positions
            // keep their layout height. Three podium entries plus a footer give a 300dp footer,
            // while ten entries give a 45dp one.
            if (rankList == null || rankList.size() > 4 || position != getItemCount() - 1) {
                if (position == getItemCount() - 1) {
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = DensityUtil.dp2px(45);
                    itemView.setLayoutParams(params);
                }
            } else {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = DensityUtil.dp2px(300);
                itemView.setLayoutParams(params);
            }
        }
    }

}
