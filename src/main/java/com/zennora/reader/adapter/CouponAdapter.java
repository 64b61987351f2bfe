/*
 * Shows a list of coupons to choose from, each with a formatted face value, its validity dates and
 * a description that expands when it does not fit. The adapter keeps three pieces of state: the
 * caller's coupon list, the coupon passed in as the current choice (drawn with a checked box), and
 * the ids of expanded coupons, which survive view recycling. Each bind rebuilds the row from
 * these, and taps go to OnCouponActionListener. The adapter never changes selectedCoupon after the
 * constructor. itemWidth is measured once from the first laid-out description view and is shared
 * by all rows to decide whether a row needs the expand arrow.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    /**
     * The list is kept by reference, not copied, so changes the caller makes show only after a
     * notify call.
     */
    private List<CouponBean> coupons;
    /**
     * Ids of coupons whose description is expanded. It lives in the adapter so recycled holders
     * restore the right state, and nothing clears it when the data changes.
     */
    private List<String> selectedIds = new ArrayList<>();
    private CouponBean selectedCoupon;
    private OnCouponActionListener listener;
    /**
     * Width in pixels of the description text. A value of 0 or less means it has not been measured
     * yet.
     */
    int itemWidth = 0;

    public CouponAdapter(Context context, List<CouponBean> coupons, CouponBean current) {
        this.coupons = coupons;
        this.selectedCoupon = current;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return coupons == null ? 0 : coupons.size();
    }

    public void setOnCouponActionListener(OnCouponActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((CouponViewHolder) holder).bind(coupons.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_coupon, parent, false);
        return new CouponViewHolder(view);
    }


    public class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView titleView;
        private TextView limitTimeView;
        private TextView useNowView;
        private CheckedTextView checkBox;
        private ImageView usedStateView;
        private TextView descView;
        private ImageView arrowView;
        private TextView descDetailView;

        private LinearLayout rightCardView;

        CouponViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_coupon_name);
            titleView = view.findViewById(com.shengpay.aggregate.R.id.tv_coupon_title);
            limitTimeView = view.findViewById(R.id.tv_coupon_limit_time);
            useNowView = view.findViewById(R.id.tv_immediately_use);
            checkBox = view.findViewById(R.id.ctv_check);
            usedStateView = view.findViewById(R.id.iv_used_state);
            descView = view.findViewById(R.id.tv_coupon_description);
            arrowView = view.findViewById(R.id.iv_coupon_arrow);
            descDetailView = view.findViewById(R.id.tv_coupon_description_detail);
            rightCardView = view.findViewById(R.id.right_card_bg);

        }

        /**
         * The arrow icon, the detail visibility and the left and right card backgrounds switch
         * together, so both halves of the card always use matching expanded or normal backgrounds.
         */
        private void setExpanded(boolean expanded) {
            if (expanded) {
                arrowView.setImageResource(R.drawable.ic_sign_in_collapse);
                descDetailView.setVisibility(View.VISIBLE);

                nameView.setBackgroundResource(R.drawable.ic_coupon_left_expend_normal);
                rightCardView.setBackgroundResource(R.drawable.ic_coupon_right_expend_normal);
            } else {
                arrowView.setImageResource(R.drawable.ic_sign_in_expand);
                descDetailView.setVisibility(View.GONE);

                nameView.setBackgroundResource(R.drawable.ic_coupon_left_normal);
                rightCardView.setBackgroundResource(R.drawable.ic_coupon_right_normal);
            }
        }

        public void bind(final CouponBean coupon, final int position) {
            // A null entry returns early, so the recycled row keeps showing whatever it last
            // bound.
            if (coupon == null) {
                return;
            }
            //当前作为选择
            useNowView.setVisibility(View.GONE);
            // Rows are always drawn in choose mode: the use-now button and the used-state badge
            // are hidden and the check box is shown.
            checkBox.setVisibility(View.VISIBLE);
            usedStateView.setVisibility(View.GONE);
            titleView.setText(coupon.title);


            // The name may mark its large part with <b>...</b>. The tags are removed and their
            // positions recorded: start is found before "<b>" is removed and end after, so both
            // index the stripped text. For example "x<b>5</b>off" becomes "x5off" with start 1 and
            // end 2.
            String value = coupon.name;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(value)) {
                int start = value.indexOf("<b>");
                value = value.replace("<b>", "");
                int end = value.indexOf("</b>");
                value = value.replace("</b>", "");
                spannableStringBuilder.append(value);
                // Sizes apply only when the bold part is non-empty and does not reach the end of
                // the text, because end must be less than the stripped length. So "<b>5</b>" alone
                // (end 1, length 1) keeps the default size. When sizes apply, the whole text is
                // 11sp and the 33sp span covers the bold part.
                if (start >= 0 && end > start && end < value.length()) {
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(WKRApplication.getInstance(), 11.0F)), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(WKRApplication.getInstance(), 33.0F)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            nameView.setText(spannableStringBuilder);

            // Times are in seconds and are multiplied by 1000L into milliseconds using long
            // arithmetic. If formatting fails, the error is only logged and the row keeps the
            // dates from its previous bind.
            try {
                String beginTime = DateUtils.format(coupon.begin_time * 1000L, "yyyy/MM/dd");
                String endTime = DateUtils.format(coupon.end_time * 1000L, "yyyy/MM/dd");

                limitTimeView.setText(beginTime + " - " + endTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Expanded state is read from selectedIds, not from the holder, because the holder may
            // last have shown a different coupon.
            boolean isExpanded = false;
            if (selectedIds.contains(coupon.id)) {
                isExpanded = true;
            }
            setExpanded(isExpanded);
            // The summary view and the detail view get the same text; the expanded state decides
            // whether the detail view shows.
            descView.setText(coupon.desc);
            descDetailView.setText(coupon.desc);
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow toggles by id. Collapsing only removes the id; expanding adds it
                    // and reports onExpand with the position from bind time.
                    if (selectedIds.contains(coupon.id)) {
                        selectedIds.remove(coupon.id);
                        setExpanded(false);
                    } else {
                        selectedIds.add(coupon.id);
                        setExpanded(true);
                        if (listener != null) {
                            listener.onExpand(position);
                        }
                    }
                }
            });
            //当前作为选择
            if (selectedCoupon != null && !TextUtils.isEmpty(selectedCoupon.id) && selectedCoupon.id.equals(coupon.id)) {
                // The check mark compares ids only, so another instance of the same coupon still
                // shows as checked. A null or empty selected id checks no row.
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // A row tap only reports the coupon. The check marks do not move by themselves,
            // because selectedCoupon is not changed here.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(coupon);
                    }
                }
            });
            // While no width is known, the measurement is posted to the description view so it
            // runs after layout, and later binds reuse that first width. breakText returns how
            // many characters fit in that width, so the arrow shows only when the description is
            // longer. For example, 40 characters with 30 fitting shows the arrow.
            if (itemWidth <= 0) {
                descView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemWidth = descView.getMeasuredWidth();
                        int count = descView.getPaint().breakText(coupon.desc, true, itemWidth, null);
                        if (coupon.desc.length() <= count) {
                            arrowView.setVisibility(View.GONE);
                        } else {
                            arrowView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                int count = descView.getPaint().breakText(coupon.desc, true, itemWidth, null);
                if (coupon.desc.length() <= count) {
                    arrowView.setVisibility(View.GONE);
                } else {
                    arrowView.setVisibility(View.VISIBLE);
                }
            }

            // Stores the bound position in the row view's tag for code that reads it.
            itemView.setTag(position);
        }
    }

    /**
     * onItemClick fires on a row tap. onExpand fires only when a description expands, never when
     * it collapses.
     */
    public interface OnCouponActionListener {
        void onItemClick(CouponBean bean);

        void onExpand(int position);
    }
}
