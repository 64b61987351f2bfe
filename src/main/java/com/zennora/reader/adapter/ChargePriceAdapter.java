/*
 * Shows purchase options in a RecyclerView with two row kinds, chosen by each DataWrapperItem's
 * type. Type 0 rows show a chapter-subscription charge item; every other type shows a charge-way
 * item. All rows share one selected position. A click moves it, notifies the old and new rows with
 * the string payload payload_selected_changed, then reports the item to OnChargeItemClickListener.
 * Charge-way rows answer that payload by only flipping their selected state. Subscription rows are
 * rebound in full, because their text colors and tag image depend on the selection. Their price
 * text, discount tag and given-away amount all follow the same option_type rules.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.DataWrapperItem;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.mvp.model.RespBean.SubscribeChargeRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.ReaderConfigUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class ChargePriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<DataWrapperItem> items;
    private OnChargeItemClickListener listener;
    /**
     * Index into items of the selected row. It is not bounds-checked when set; getSelectedItem
     * returns null if the index falls outside the list.
     */
    private int selectedPosition;
    /**
     * Formats money with at most two decimals and no trailing zeros, so 30.0 shows as 30 and 6.5
     * as 6.5. The discount format below keeps at most one decimal.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#.##");
    private DecimalFormat discountFormat = new DecimalFormat("#.#");

    public ChargePriceAdapter(Context context, List<DataWrapperItem> items, OnChargeItemClickListener listener,
                              int defaultSelectPosition) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedPosition = defaultSelectPosition;
    }

    private void updateSelection(RecyclerView.ViewHolder holder, int position, int curSelectPosition) {
        if (position == curSelectPosition) {
            holder.itemView.setSelected(true);

        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Nullable
    private DataWrapperItem getItem(int position) {
        int itemCount = getItemCount();
        // A negative or stale index, such as a selected position of -1, returns null instead of
        // throwing.
        if (position < 0 || position >= itemCount) {
            return null;
        }
        return items.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public DataWrapperItem getSelectedItem() {
        return getItem(selectedPosition);
    }

    public void setItems(List<DataWrapperItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only stores the index. The caller must refresh the rows for the new selection to show.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnChargeItemClickListener {
        void onItemClick(int position, DataWrapperItem item);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 selects the subscription layout in onCreateViewHolder; any other value selects
        // the charge-way layout.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payload binds come from the click handler's notifyItemChanged calls. A bind with no
        // payload falls through to the full bind.
        if (payloads != null && !payloads.isEmpty()) {
            for (int i = 0; i < payloads.size(); ++i) {
                // Only charge-way rows take the cheap path. Any other holder or payload goes to
                // the base class, which runs the full onBindViewHolder, so subscription rows
                // redraw their price colors and tag.
                if (holder instanceof ChargeWayViewHolder && payloads.get(i) instanceof String) {
                    if ("payload_selected_changed".equals(payloads.get(i))) {
                        updateSelection(holder, position, selectedPosition);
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
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_chapter_subscribe_style1,
                    parent, false);
            return new SubscribeChargeViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_new_charge_price3,
                parent, false);
        return new ChargeWayViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubscribeChargeViewHolder) {
            ((SubscribeChargeViewHolder) holder).bindData(position);

        } else if (holder instanceof ChargeWayViewHolder) {
            ((ChargeWayViewHolder) holder).bindData(position);
        }
        updateSelection(holder, position, selectedPosition);

        // The position is captured at bind time. The click handler below uses it both as the new
        // selection and as the index into items.
        final int adapterPosition = holder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected does nothing and does not call the
                // listener.
                if (selectedPosition == adapterPosition) {
                    return;
                }

                int oldSelected = selectedPosition;
                selectedPosition = adapterPosition;
                // Both the old and the new row are notified, so the previous row loses its
                // selected state and the new one gains it.
                notifyItemChanged(oldSelected, "payload_selected_changed");
                notifyItemChanged(selectedPosition, "payload_selected_changed");
                if (listener != null) {
                    listener.onItemClick(adapterPosition, items.get(adapterPosition));
                }
            }
        });
    }

    class ChargeWayViewHolder extends RecyclerView.ViewHolder {

        TextView priceView;
        TextView pointGiveView;
        TextView pointView;
        TextView tipsView;
        ImageView iconView;

        ChargeWayViewHolder(View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.tv_charge_price);
            pointGiveView = itemView.findViewById(R.id.tv_charge_point_give);
            pointView = itemView.findViewById(R.id.tv_charge_point);
            tipsView = itemView.findViewById(R.id.tv_tips);
            iconView = itemView.findViewById(R.id.iv_charge_icon);
        }

        public void bindData(int position) {
            if (!(items.get(position).data instanceof ChargeWayRespBean.DataBean.ItemsBean)) {
                return;
            }

            final ChargeWayRespBean.DataBean.ItemsBean data =
                    (ChargeWayRespBean.DataBean.ItemsBean) items.get(position).data;
            // The price is rounded to four places half-up before being formatted to two places. A
            // comma decimal separator from the locale is swapped for a dot.
            BigDecimal decimal = new BigDecimal(data.getPrice()).setScale(4, RoundingMode.HALF_UP);
            priceView.setText(context.getString(R.string.rmb_string_format,
                    priceFormat.format(decimal).replace(",", ".")));

            pointView.setText(context.getString(R.string.point_format_str, String.valueOf(data.getPoint())));
            // A double_charge of 1 shows the first-charge bonus text and the tips row. Otherwise
            // the bonus view is INVISIBLE, so it keeps its space, while the tips row is GONE.
            if (data.getDouble_charge() == 1) {
                SpannableStringBuilder stringBuilder =
                        new SpannableStringBuilder(context.getString(R.string.first_change_give, data.getPoint()));
                TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context,
                        R.style.NewChargeItemPoint);

                // The first three characters take the NewChargeItemPoint text appearance and the
                // rest is colored red_main, so the formatted string must be at least three
                // characters long.
                stringBuilder.setSpan(textAppearanceSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                        context.getResources().getColor(R.color.red_main));
                stringBuilder.setSpan(foregroundColorSpan, 3,
                        stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pointGiveView.setText(stringBuilder);
                pointGiveView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
            } else {
                pointGiveView.setVisibility(View.INVISIBLE);
                tipsView.setVisibility(View.GONE);
            }

            // Without an image URL, the icon is set to the transparent drawable, so a recycled row
            // does not keep the previous item's icon.
            if (!TextUtils.isEmpty(data.getImage())) {
                Glide.with(context).load(data.getImage())
                        .asBitmap()
                        .fitCenter()
                        .placeholder(R.drawable.transparent_drawable)
                        .error(R.drawable.transparent_drawable)
                        .into(iconView);
            } else {
                iconView.setImageResource(R.drawable.transparent_drawable);
            }
        }
    }

    class SubscribeChargeViewHolder extends RecyclerView.ViewHolder {

        TextView countView;
        TextView discountTagView;
        ImageView tagView;

        SubscribeChargeViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_count);
            discountTagView = itemView.findViewById(R.id.tv_discount_tag);
            tagView = itemView.findViewById(R.id.tv_tag);
        }

        public void bindData(int position) {
            if (!(items.get(position).data instanceof SubscribeChargeRespBean.ChargeItemBean)) {
                return;
            }

            SubscribeChargeRespBean.ChargeItemBean data =
                    (SubscribeChargeRespBean.ChargeItemBean) items.get(position).data;
            // The selection changes both the text colors and whether the tag image shows, which is
            // why payload binds for these rows rebuild everything.
            countView.setText(buildPriceText(data, position == selectedPosition));
            tagView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

            // option_type 3 uses the promotion background; every other type uses the boon
            // background.
            if (data.option_type == 3) {
                discountTagView.setBackgroundResource(R.drawable.bg_charge_promotion);
            } else {
                discountTagView.setBackgroundResource(R.drawable.bg_charge_boon);
            }
            String discountTag = getDiscountTag(data);
            if (!TextUtils.isEmpty(discountTag)) {
                discountTagView.setText(discountTag);
                discountTagView.setVisibility(View.VISIBLE);
            } else {
                discountTagView.setVisibility(View.GONE);
            }
        }

        /**
         * Builds three segments: the price line, the points line and an optional given-away line,
         * then styles each by its length. Take a price of 30 and 3000 points in the single-points
         * form. pricePre is ¥30 (3 characters) and pricePoint is a newline plus 3000点 (6
         * characters). The price spans then cover 0 to 3 and the points spans 3 to 9, and any
         * given-away line runs from 9 to the end.
         */
        private Spannable buildPriceText(SubscribeChargeRespBean.ChargeItemBean item, boolean selected) {
            if (item == null) {
                return new SpannableString("");
            }

            //首冲翻倍不显示优惠折扣
            String pricePre = "¥" + priceFormat.format(getPriceAmount(item)).replace(",", ".");
            String pricePoint;
            // The doubled points form, point plus point, is used only when the first-charge
            // discount is enabled and the option is neither type 2 nor type 3.
            if (!ReaderConfigUtil.isFirstChargeDiscountEnabled() || item.option_type == 2
                    || item.option_type == 3) {
                pricePoint = "\n" + item.point + "点";
            } else {
                pricePoint = "\n" + item.point + "点" + "+" + item.point + "点";
            }

            String priceDiscount = getGiveText(item);

            String content = pricePre + pricePoint + priceDiscount;
            int priceCount = pricePre.length();
            int pointCount = pricePoint.length();
            Spannable spannable = new SpannableString(content);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, priceCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A selected item is colored red_main throughout. An unselected item gets separate
            // gray tones for price and points, and a yellow tone for a non-empty given-away line.
            if (selected) {
                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(
                        WKRApplication.getInstance(), R.color.red_main));
                spannable.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan mainSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_33));
                spannable.setSpan(mainSpan, 0, priceCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan subSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_66));
                spannable.setSpan(subSpan, priceCount, priceCount + pointCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                if (!TextUtils.isEmpty(priceDiscount)) {
                    //折扣标签
                    ForegroundColorSpan discountPriceSpan = new ForegroundColorSpan(
                            ContextCompat.getColor(WKRApplication.getInstance(), R.color.color_F1AA1E));
                    spannable.setSpan(discountPriceSpan, priceCount + pointCount, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Font sizes apply in both states: 20dp for the price, 13dp for the points and 11dp
            // for a non-empty given-away line.
            spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 20.0f)), 0, priceCount,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 13.0f)), priceCount,
                    priceCount + pointCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //折扣标签
            if (!TextUtils.isEmpty(priceDiscount)) {
                spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 11.0f)),
                        priceCount + pointCount, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        /**
         * The tag depends on option_type. Type 3 shows a discount ratio and type 2 an activity
         * label. Type 1 shows a discount label unless the first-charge discount is enabled, and
         * any other type shows none.
         */
        private String getDiscountTag(SubscribeChargeRespBean.ChargeItemBean item) {
            if (item == null) {
                return null;
            }

            String discountTag = null;
            if (item.option_type == 3) {
                // The ratio is skipped when points are not positive. If pointsToAmount gives 10
                // for the item's points and the amount is 8, the ratio is 8 * 10 / 10 and the tag
                // reads 8 followed by 折.
                if (item.point > 0) {
                    discountTag = discountFormat.format((item.amount * 10.0) / MoneyUtils.pointsToAmount(item.point)) + "折";
                }

            } else if (item.option_type == 2) {
                discountTag = context.getString(R.string.ad_type_activity);

            } else {
                if (ReaderConfigUtil.isFirstChargeDiscountEnabled()) {
                    //首冲翻倍不显示优惠折扣
                    return null;
                }

                //折扣
                if (item.option_type == 1) {
                    discountTag = context.getString(R.string.charge_price_item_discount);
                }
            }
            return discountTag;
        }

        //送出的金额，也就是优惠金额
        private String getGiveText(@NonNull SubscribeChargeRespBean.ChargeItemBean item) {
            // Types 3 and 2 give the points' money value minus the amount paid, so a value of 10
            // and an amount of 8 give 2 yuan.
            if (item.option_type == 3
                    || item.option_type == 2) {
                return "\n" + "送" + priceFormat.format(MoneyUtils.pointsToAmount(item.point) - item.amount) + "元";
            }

            // With the first-charge discount on, the given amount equals the price shown, because
            // getPriceAmount returns the plain amount in that case.
            if (ReaderConfigUtil.isFirstChargeDiscountEnabled()) {
                return "\n" + "送" + priceFormat.format(getPriceAmount(item)).replace(",", ".") + "元";
            }

            // For type 1, the saving is the amount minus dis_amount, so 30 and 25 give 5. No
            // saving yields an empty string, which leaves out the styled third segment.
            if (item.option_type == 1 && item.amount > item.dis_amount) {
                double discountAmount = item.amount - item.dis_amount;
                return "\n" + "送" + priceFormat.format(discountAmount) + "元";
            }

            return "";
        }

        /**
         * Returns dis_amount only for type 1, with the first-charge discount off and dis_amount
         * below the amount, so 30 and 25 show 25. Every other case shows the amount, and a null
         * item gives 0.
         */
        private double getPriceAmount(SubscribeChargeRespBean.ChargeItemBean item) {
            if (item == null) {
                return 0;
            }

            if (item.option_type == 3
                    || item.option_type == 2) {
                return item.amount;

            } else {
                if (ReaderConfigUtil.isFirstChargeDiscountEnabled()) {
                    //首冲翻倍显示原价
                    return item.amount;
                }

                if (item.option_type != 1) {
                    return item.amount;
                }

                if (item.amount > item.dis_amount) {
                    return item.dis_amount;
                }
                return item.amount;
            }
        }
    }
}
