/*
 * Lists charge price options and tracks one selected item by its position. bindPriceItem fills
 * each row from an ItemsBean and installs a click handler. That handler moves selectedPosition,
 * refreshes the old and new rows with a payload that updates only their selected state, and then
 * tells the OnPriceSelectedListener. The selection starts at the first item and can be read back
 * as a position, an item or a price.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.tianman.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChargePriceAdapter2 extends RecyclerView.Adapter {

    /**
     * Payload that tells onBindViewHolder to update only the selected state instead of rebinding
     * the whole row.
     */
    private static final String PAYLOAD_SELECTED_CHANGED = "payload_selected_changed";

    private Context context;
    private List<ChargeWayRespBean.DataBean.ItemsBean> prices = new ArrayList<>();
    private int selectedPosition = 0;
    private OnPriceSelectedListener listener;
    /**
     * Shows at most two decimal places and drops trailing zeros, so 6.00 prints as "6" and 9.90 as
     * "9.9".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#.##");

    public ChargePriceAdapter2(Context context, OnPriceSelectedListener listener,
                               List<ChargeWayRespBean.DataBean.ItemsBean> items) {
        this.context = context;
        this.listener = listener;
        setItems(items);
    }

    /**
     * Marks a row selected only when it is the selected position, so a recycled row never keeps an
     * earlier row's selected state.
     */
    private void updateSelectedState(final PriceViewHolder holder, int position, int selectedPosition) {
        holder.itemView.setSelected(position == selectedPosition);
    }

    private void bindPriceItem(final PriceViewHolder holder, final int position) {
        final ChargeWayRespBean.DataBean.ItemsBean item = getPriceItem(position);
        if (item == null) {
            return;
        }

        // The price is first rounded half up to four places, and the format then rounds it to two.
        // The comma replace turns a locale's decimal comma into a dot, because DecimalFormat uses
        // the default locale's symbols.
        BigDecimal bigDecimal = new BigDecimal(item.getPrice()).setScale(4, RoundingMode.HALF_UP);
        holder.priceText.setText(context.getString(R.string.rmb_string_format,
                priceFormat.format(bigDecimal).replace(",", ".")));
        holder.pointText.setText(context.getString(R.string.point_format_str, String.valueOf(item.getPoint())));
        // Items with double_charge 1 show the give text: its first three characters get the
        // NewChargeItemPoint appearance and the rest is red, and tipsText is shown as well. Other
        // items hide the give text but keep its space (INVISIBLE), while tipsText is removed from
        // the layout (GONE).
        if (item.getDouble_charge() == 1) {
            SpannableStringBuilder ssb= new SpannableStringBuilder(context.getString(R.string.first_change_give, item.getPoint()));
            TextAppearanceSpan tas = new TextAppearanceSpan(context, R.style.NewChargeItemPoint);
            ssb.setSpan(tas, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red_main));
            ssb.setSpan(foregroundColorSpan, 3, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.giveText.setText(ssb);
            holder.giveText.setVisibility(View.VISIBLE);
            holder.tipsText.setVisibility(View.VISIBLE);
        } else {
            holder.giveText.setVisibility(View.INVISIBLE);
            holder.tipsText.setVisibility(View.GONE);
        }
        // Rows without an image get the transparent drawable set directly, so a recycled row does
        // not keep the previous item's icon.
        if (!TextUtils.isEmpty(item.getImage())) {
            Glide.with(context)
                    .load(item.getImage())
                    .asBitmap()
                    .fitCenter()
                    .placeholder(R.drawable.transparent_drawable)
                    .error(R.drawable.transparent_drawable)
                    .into(holder.chargeIcon);
        } else {
            holder.chargeIcon.setImageResource(R.drawable.transparent_drawable);
        }

        updateSelectedState(holder, position, this.selectedPosition);
        // The click handler uses the adapter position captured at bind time. A click on the row
        // that is already selected does nothing.
        final int adapterPosition = holder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == adapterPosition) {
                    return;
                }
                int lastPosition = selectedPosition;
                selectedPosition = adapterPosition;
                // Both the old and the new row are notified with the payload, so only their
                // selected state is redrawn.
                notifyItemChanged(lastPosition, PAYLOAD_SELECTED_CHANGED);
                notifyItemChanged(selectedPosition, PAYLOAD_SELECTED_CHANGED);
                if (listener != null) {
                    listener.onPriceSelected(adapterPosition);
                }
            }
        });
    }

    @Nullable
    private ChargeWayRespBean.DataBean.ItemsBean getPriceItem(int position) {
        if (position < 0 || position >= prices.size()) {
            return null;
        }
        return prices.get(position);
    }

    /**
     * Returns the selected item's price rounded half up to four decimal places, as a double.
     */
    public double getSelectedPrice() {
        ChargeWayRespBean.DataBean.ItemsBean item = getSelectedItem();
        BigDecimal bigDecimal = new BigDecimal(item.getPrice()).setScale(4, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ChargeWayRespBean.DataBean.ItemsBean getSelectedItem() {
        return getPriceItem(selectedPosition);
    }

    /**
     * Replaces the list contents without notifying the adapter; the constructor calls it before
     * any view is bound.
     */
    public void setItems(List<ChargeWayRespBean.DataBean.ItemsBean> items) {
        prices.clear();
        prices.addAll(items);
    }

    /**
     * Does not notify either, so rows already on screen keep their old selected state until they
     * are rebound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    /**
     * A String payload equal to PAYLOAD_SELECTED_CHANGED updates only the selected state, and
     * other strings are ignored. Any other payload falls back to the base method, which does a
     * full bind, once for each such payload.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            for (int i = 0; i < payloads.size(); i++) {
                if (holder instanceof PriceViewHolder && payloads.get(i) instanceof String) {
                    if (PAYLOAD_SELECTED_CHANGED.equals(payloads.get(i))) {
                        updateSelectedState((PriceViewHolder) holder, position, selectedPosition);
                    }
                } else {
                    super.onBindViewHolder(holder, position, payloads);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_charge_price3, parent, false);
        return new PriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPriceItem((PriceViewHolder) holder, position);
    }

    static class PriceViewHolder extends RecyclerView.ViewHolder {
        TextView priceText;
        TextView pointText;
        TextView giveText;
        TextView tipsText;
        ImageView chargeIcon;

        PriceViewHolder(View itemView) {
            super(itemView);
            priceText = itemView.findViewById(R.id.tv_charge_price);
            giveText = itemView.findViewById(R.id.tv_charge_point_give);
            pointText = itemView.findViewById(R.id.tv_charge_point);
            tipsText = itemView.findViewById(R.id.tv_tips);
            chargeIcon = itemView.findViewById(R.id.iv_charge_icon);
        }
    }

    public interface OnPriceSelectedListener {
        void onPriceSelected(int position);
    }
}
