/*
 * Lists payment methods with an icon, a name, an optional description and a check mark on the
 * chosen one. The chosen method's code is the adapter's only selection state. With no code given,
 * the first row is drawn as chosen; otherwise the row whose code matches is. A tap on a different
 * method stores its code, redraws all rows and then tells OnPayWaySelectedListener, unless that
 * method needs an app that is not installed.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.ToastUtil;

import java.util.List;

public class PayWayAdapter extends RecyclerView.Adapter<PayWayAdapter.PayWayViewHolder> {
    private Context context;
    private List<? extends PayWaysBean> payWays;
    /**
     * Null or empty means no explicit choice. Row 0 is then drawn as selected, but the listener is
     * not told.
     */
    private String selectedCode = null;

    private OnPayWaySelectedListener listener;

    public PayWayAdapter(Context context, List<? extends PayWaysBean> payWays, String selectedCode) {
        this.context = context;
        this.payWays = payWays;
        this.selectedCode = selectedCode;
    }

    @Override
    public int getItemCount() {
        return payWays == null ? 0 : payWays.size();
    }

    /**
     * Returns null for any position outside 0..count-1, including every position when the list is
     * null or empty.
     */
    public PayWaysBean getPayWay(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return payWays.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(PayWayViewHolder holder, int position) {


        final PayWaysBean payWay = getPayWay(position);
        if (payWay == null) {
            return;
        }
        final String iconUrl = payWay.getIcon();
        // The icon field holds either an image URL, which Glide loads into the icon view, or one
        // of the keys "alipay" and "wechat", which pick a bundled logo. Any other value, including
        // empty, gets the default logo.
        if (!TextUtils.isEmpty(iconUrl) && (iconUrl.startsWith("http") || iconUrl.startsWith("https"))) {
            Glide.with(WKRApplication.getInstance()).load(iconUrl).asBitmap().into(holder.iconView);
        } else if("alipay".equals(iconUrl)) {
            holder.iconView.setImageResource(R.drawable.alipay_logo);
        } else if("wechat".equals(iconUrl)) {
            holder.iconView.setImageResource(R.drawable.wx_logo);
        } else {
            holder.iconView.setImageResource(R.drawable.wk_logo);
        }

        holder.nameView.setText(payWay.getName());
        // With no code, only position 0 is selected. With a code, every row whose code equals it
        // is selected, so duplicate codes check several rows and an unknown code checks none.
        if (TextUtils.isEmpty(selectedCode)) {
            if (position == 0) {
                holder.itemView.setSelected(true);
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setSelected(false);
                holder.checkView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (selectedCode.equals(payWay.getCode())) {
                holder.itemView.setSelected(true);
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setSelected(false);
                holder.checkView.setVisibility(View.INVISIBLE);
            }
        }

        // The description line is hidden when the text is empty.
        if (!TextUtils.isEmpty(payWay.getDescription())) {
            holder.discountView.setText(payWay.getDescription());
            holder.discountView.setVisibility(View.VISIBLE);
        } else {
            holder.discountView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the method already chosen does nothing. While no code is stored, tapping
                // row 0 still reports a selection, because its code is compared against null.
                final String clickSelectedCode = payWay.getCode();
				if(clickSelectedCode != null && clickSelectedCode.equals(selectedCode)) {
                    return;
                }
                // The "wechat" key is matched here ignoring case. If that app's package is not
                // installed, a toast is shown and the selection stays as it was.
                if ("wechat".equalsIgnoreCase(payWay.getIcon()) && !ClickUtils.isAppInstalled(WKRApplication.getInstance(), "com.tencent.mm")) {
                    //没有安装微信
                    ToastUtil.show(WKRApplication.getInstance(), "微信未安装");
                    return;
                }
                // The code is stored before the full redraw so every row binds against it. The
                // listener then gets the code and the position captured at bind time.
                selectedCode = payWay.getCode();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onPayWaySelected(selectedCode, position);
                }
            }
        });
    }

    @Override
    public PayWayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay_way, parent, false);
        // Each row view is tagged under the with_divider id for code that reads that tag.
        view.setTag(R.id.with_divider, true);
        return new PayWayViewHolder(view);
    }

    public void setOnPayWaySelectedListener(OnPayWaySelectedListener listener) {
        this.listener = listener;
    }

    static class PayWayViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView checkView;
        private TextView discountView;

        public PayWayViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            checkView = itemView.findViewById(R.id.iv_choose);
            discountView = itemView.findViewById(R.id.tv_discount_mark);
        }
    }

    /**
     * Called only after a tap changes the chosen method.
     */
    public interface OnPayWaySelectedListener {
        void onPayWaySelected(String code, int position);
    }

}
