/*
 * Lists VIP price options, either as full-width rows or as cards three to a row, and keeps one
 * option selected by index. The layout and the item size come from
 * ReaderConfigUtil.getVipDialogStyle when a holder is created. Binding fills in the title, the
 * current price, a struck-out original price when a discount applies, and an optional tag. A tap
 * on an unselected item moves selectedIndex, rebinds every row so that only the new one shows as
 * selected, and passes the position and item to the listener; getSelectedItem reads the same index
 * back.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.ReaderConfigUtil;

import java.util.List;

public class VipPriceAdapter extends RecyclerView.Adapter<VipPriceAdapter.PriceViewHolder> {
    private Context context;
    private List<VipListRespBean.DataBean.VipItemsBean> items;
    /**
     * Index into items; it is never range-checked when set, so lookups go through getItemAt.
     */
    private int selectedIndex;
    private OnVipItemSelectedListener listener;

    public VipPriceAdapter(Context context, List<VipListRespBean.DataBean.VipItemsBean> items, OnVipItemSelectedListener listener, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    @Nullable
    private VipListRespBean.DataBean.VipItemsBean getItemAt(int position) {
        int count = getItemCount();
        if (position < 0 || position >= count) return null;
        return items.get(position);
    }

    public VipListRespBean.DataBean.VipItemsBean getSelectedItem() {
        return getItemAt(selectedIndex);
    }

    public List<VipListRespBean.DataBean.VipItemsBean> getItems() {
        return items;
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Style 2 uses fixed-size cards, three to a row; every other style uses full-width rows
        // 68dp high.
        int dialogStyle = ReaderConfigUtil.getVipDialogStyle();
        int layoutId = dialogStyle == 2 ? R.layout.item_vip_price_read_list : R.layout.item_vip_price_read;
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ViewGroup.MarginLayoutParams params;
        if (dialogStyle == 2) {
            int screeWidth = DensityUtil.getScreenWidth(context);
            // Three cards share the screen width less 48dp: if dp2px(48) gives 144 pixels on a
            // 1080-pixel screen, each card is (1080 - 144) / 3 = 312 pixels wide.
            int itemWidth = (screeWidth - DensityUtil.dp2px(16 * 3)) / 3;
            params = new RecyclerView.LayoutParams(itemWidth, DensityUtil.dp2px(110));
        } else {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(68));
        }
        // All four margins are 4dp in both styles.
        params.rightMargin = params.leftMargin = params.bottomMargin = params.topMargin = DensityUtil.dp2px(4);
        view.setLayoutParams(params);
        return new PriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PriceViewHolder holder, final int position) {
        VipListRespBean.DataBean.VipItemsBean item = getItemAt(position);
        if (item == null) return;

        int adapterPosition = holder.getAdapterPosition();
        holder.priceView.setText(context.getString(R.string.rmb_string_format, MoneyUtils.formatAmount(item.getReal_price())));
        // The original price is shown only when the real price is lower than it.
        if (item.getReal_price() < item.getPrice()) {
            holder.originPriceView.setVisibility(View.VISIBLE);
            SpannableStringBuilder strPrice = new SpannableStringBuilder();
            if (ReaderConfigUtil.getVipDialogStyle() == 2) {
                strPrice.append(context.getString(R.string.origin_price_read_format1, MoneyUtils.formatAmount(item.getPrice())));
                // The strike starts at character 3, so the first three characters of the formatted
                // text stay plain; in the other style the last character is left plain as well.
                strPrice.setSpan(new StrikethroughSpan(), 3, strPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                strPrice.append(context.getString(R.string.origin_price_read_format, MoneyUtils.formatAmount(item.getPrice())));
                strPrice.setSpan(new StrikethroughSpan(), 3, strPrice.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.originPriceView.setText(strPrice);
        } else {
            if (ReaderConfigUtil.getVipDialogStyle() == 2) {
                // INVISIBLE keeps the line's space inside the fixed-height card, while GONE in the
                // row style lets the row collapse.
                holder.originPriceView.setVisibility(View.INVISIBLE);
            } else {
                holder.originPriceView.setVisibility(View.GONE);
            }
        }
        String tips = item.getTips();
        holder.discountTagView.setText(tips);
        // A null or empty tip hides the tag.
        if (TextUtils.isEmpty(tips)) {
            holder.discountTagView.setVisibility(View.GONE);
        } else {
            holder.discountTagView.setVisibility(View.VISIBLE);
        }

        holder.titleView.setText(item.getTitle());
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapterPosition is read when the row is bound; tapping the item already selected
                // does nothing.
                if (selectedIndex == adapterPosition) return;
                selectedIndex = adapterPosition;
                holder.itemView.setSelected(true);
                // Rebinding every row clears the selected state of the item chosen before.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(adapterPosition, item);
                }
            }
        });
    }

    static class PriceViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView priceView;
        TextView originPriceView;
        TextView discountTagView;

        PriceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.tv_price);
            originPriceView = itemView.findViewById(R.id.tv_price_origin);
            discountTagView = itemView.findViewById(R.id.tv_discount_tag);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Does not refresh the rows; the change shows on the next bind, for example after setItems.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Replaces the list and redraws, but keeps selectedIndex as it was.
     */
    public void setItems(List<VipListRespBean.DataBean.VipItemsBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnVipItemSelectedListener {
        void onItemSelected(int position, VipListRespBean.DataBean.VipItemsBean itemsBean);
    }

}
