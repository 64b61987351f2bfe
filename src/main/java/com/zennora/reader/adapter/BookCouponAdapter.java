package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.RespBean.CouponHistoryRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons the user has had: name, title, description and when each ran out.
 */
public class BookCouponAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final Context context;
    private final List<CouponHistoryRespBean.DataBean.ItemsBean> coupons = new ArrayList<>();

    public BookCouponAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CouponHistoryRespBean.DataBean.ItemsBean> data) {
        coupons.clear();
        if (data != null) {
            coupons.addAll(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CouponHistoryRespBean.DataBean.ItemsBean coupon = coupons.get(position);
        holder.setText(R.id.tv_coupon_name, coupon.getName());
        holder.setText(com.shengpay.aggregate.R.id.tv_coupon_title, coupon.getTitle());
        holder.setText(R.id.tv_coupon_description, coupon.getDesc());
        holder.setText(R.id.tv_coupon_limit_time, DateUtils.format(coupon.getEnd_time() * 1000L, "yyyy/MM/dd"));
        holder.setVisibility(R.id.tv_coupon_description_detail, View.GONE);
        holder.setVisibility(R.id.iv_coupon_arrow, View.GONE);
        holder.setVisibility(R.id.ctv_check, View.GONE);
        holder.setVisibility(R.id.tv_immediately_use, View.GONE);
        holder.setVisibility(R.id.iv_used_state, View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
