/*
 * Shows a list of reward entries, each with an image, a title, a description and a button whose
 * look and click action depend on which offer the entry carries. setItems replaces the whole list
 * and redraws it. Each created BenefitViewHolder gets the listener set at that moment, and bind
 * sends button clicks to that listener as either a video event or a point-charge event. Call
 * setListener before the list first creates its rows.
 */
package com.zennora.reader.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.mvp.model.RespBean.AdVideoConfInfo;
import com.zennora.reader.mvp.model.RespBean.OnePointChargeInfo;
import com.zennora.reader.mvp.model.RespBean.SubscribeActivityInfo;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;

import java.util.List;

/**
 * Description  : 福利
 * PackageName  : com.zennora.reader.subscribe.adapter
 */
public class BenefitAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List<SubscribeActivityInfo> items;
    /**
     * Copied into each BenefitViewHolder when onCreateViewHolder runs, so a listener set later
     * does not reach rows that already exist.
     */
    private BenefitClickListener listener;

    public BenefitAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list never calls onBindViewHolder until setItems
        // supplies data.
        return items == null ? 0 : items.size();
    }

    public SubscribeActivityInfo getItem(int position) {
        // Returns null for a null or empty list. Any other position goes straight to List.get.
        if (items == null || items.size() <= 0) {
            return null;
        }
        return items.get(position);
    }

    public void setItems(List<SubscribeActivityInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(BenefitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is looked up before the type check, but only BenefitViewHolder is ever created
        // here, so bind always runs.
        SubscribeActivityInfo item = getItem(position);
        if (holder instanceof BenefitViewHolder) {
            BenefitViewHolder benefitHolder = (BenefitViewHolder) holder;
            benefitHolder.bind(position, item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so viewType is ignored and every row uses the same layout.
        return new BenefitViewHolder(inflater.inflate(R.layout.item_recommend_benefit, parent, false), listener);
    }

    public static class BenefitViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView titleView;
        private final TextView introView;
        private final View buttonLayout;
        private final TextView buttonView;
        private final TextView buttonTextView;
        private final BenefitClickListener listener;

        /**
         * The two button TextViews are looked up inside buttonLayout, so the layout must nest
         * tv_btn and tv_btn_text under ll_btn.
         */
        BenefitViewHolder(View view, BenefitClickListener listener) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            titleView = view.findViewById(R.id.tv_title);
            introView = view.findViewById(R.id.tv_into);
            buttonLayout = view.findViewById(R.id.ll_btn);
            buttonView = buttonLayout.findViewById(R.id.tv_btn);
            buttonTextView = buttonLayout.findViewById(R.id.tv_btn_text);
            this.listener = listener;
        }

        /**
         * The button is drawn in its selected style, and its click reports the row position
         * captured at bind time together with the charge offer.
         */
        private void bindPointCharge(final int position, final OnePointChargeInfo conf) {

            setButtonStyle(false);
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPointChargeClick(position, conf);
                    }
                }
            });
        }

        /**
         * The button is drawn in its unselected style, and its click reports the row position
         * captured at bind time together with the video settings.
         */
        private void bindVideo(final int position, final AdVideoConfInfo conf) {
            setButtonStyle(true);
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onVideoClick(position, conf);
                    }
                }
            });
        }

        /**
         * Sets the selected state of buttonLayout and the colour of both button texts together.
         * Video entries use the red colour with selection off. All other entries use the white
         * colour with selection on.
         */
        private void setButtonStyle(boolean video) {
            if (video) {
                buttonLayout.setSelected(false);
                int textColor = itemView.getResources().getColor(R.color.red_main);
                buttonTextView.setTextColor(textColor);
                buttonView.setTextColor(textColor);
            } else {
                buttonLayout.setSelected(true);
                int textColor = itemView.getResources().getColor(R.color.white_main);
                buttonTextView.setTextColor(textColor);
                buttonView.setTextColor(textColor);
            }
        }

        public void bind(int position, SubscribeActivityInfo info) {
            // Glide shows the gray_f4 colour until the image loads, center-crops it, and caches it
            // on disk with DiskCacheStrategy.ALL.
            Glide.with(itemView.getContext()).load(info.getImage()).asBitmap()
                    .centerCrop()
                    .placeholder(R.color.gray_f4)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(icon);
            // Null strings become empty text, so a reused row never keeps text from its previous
            // item.
            titleView.setText(StringUtils.nullToEmpty(info.getTitle()));
            introView.setText(StringUtils.nullToEmpty(info.getDescription()));
            buttonView.setText(StringUtils.nullToEmpty(info.getButton_text()));
            buttonTextView.setText(StringUtils.nullToEmpty(info.getMessage()));
            // Video settings take precedence. When an entry has both video and point-charge
            // settings, only the video action is bound.
            if (info.getVideo_conf() != null) {
                bindVideo(position, info.getVideo_conf());
            } else if (info.getOne_point_charge() != null) {
                bindPointCharge(position, info.getOne_point_charge());
            } else {
                // An entry with neither offer gets the plain style and its click handler removed,
                // so a reused row does not fire the previous item's action.
                setButtonStyle(false);
                buttonLayout.setOnClickListener(null);
            }
        }
    }

    public interface BenefitClickListener {
        void onVideoClick(int index, final AdVideoConfInfo item);

        void onPointChargeClick(int index, final OnePointChargeInfo item);
    }
}
