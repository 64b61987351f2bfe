package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons. The placeholder row (id "invalid_id-1") heads the coupons that are used or
 * expired (status 1, 2, 3); a click on a usable coupon goes to the listener. The arrow of a row
 * opens its full description.
 */
public class CouponAdapter2 extends RecyclerView.Adapter<ViewHolder> {

    public interface OnCouponClickListener {
        void onCouponClick(int position, CouponBean couponBean);
    }

    private static final String INVALID_TIP_ID = "invalid_id-1";
    private static final int TYPE_COUPON = 0;
    private static final int TYPE_INVALID_TIP = 1;

    private final Context context;
    private final List<CouponBean> coupons = new ArrayList<>();
    private final List<String> expandedIds = new ArrayList<>();
    private OnCouponClickListener listener;

    public CouponAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<CouponBean> data) {
        coupons.clear();
        if (data != null) {
            coupons.addAll(data);
        }
    }

    public void setOnCouponClickListener(OnCouponClickListener listener) {
        this.listener = listener;
    }

    /** Folds every opened description again. */
    public void reset() {
        expandedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return INVALID_TIP_ID.equals(coupons.get(position).id) ? TYPE_INVALID_TIP : TYPE_COUPON;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_INVALID_TIP ? R.layout.item_section_title : R.layout.item_coupon;
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CouponBean coupon = coupons.get(position);
        if (getItemViewType(position) == TYPE_INVALID_TIP) {
            holder.setText(R.id.tv_title, context.getString(R.string.coupon_invalid_tip));
            return;
        }
        final boolean usable = coupon.status != 1 && coupon.status != 2 && coupon.status != 3;
        holder.setText(R.id.tv_coupon_name, coupon.name);
        holder.setText(com.shengpay.aggregate.R.id.tv_coupon_title, coupon.title);
        holder.setText(R.id.tv_coupon_limit_time, DateUtils.format(coupon.begin_time * 1000L, "yyyy/MM/dd")
                + "-" + DateUtils.format(coupon.end_time * 1000L, "yyyy/MM/dd"));
        holder.setText(R.id.tv_coupon_description, coupon.desc);
        holder.setText(R.id.tv_coupon_description_detail, coupon.desc);
        holder.setVisibility(R.id.ctv_check, View.GONE);
        holder.setVisibility(R.id.iv_used_state, usable ? View.GONE : View.VISIBLE);
        holder.setVisibility(R.id.tv_immediately_use, usable ? View.VISIBLE : View.GONE);
        bindExpanded(holder, expandedIds.contains(coupon.id));
        holder.setViewClickListener(R.id.iv_coupon_arrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expandedIds.remove(coupon.id)) {
                    expandedIds.add(coupon.id);
                }
                bindExpanded(holder, expandedIds.contains(coupon.id));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (usable && listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onCouponClick(pos, coupon);
                }
            }
        });
    }

    private void bindExpanded(ViewHolder holder, boolean expanded) {
        holder.setVisibility(R.id.tv_coupon_description, expanded ? View.GONE : View.VISIBLE);
        holder.setVisibility(R.id.tv_coupon_description_detail, expanded ? View.VISIBLE : View.GONE);
        holder.getView(R.id.iv_coupon_arrow).setRotation(expanded ? 180f : 0f);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
