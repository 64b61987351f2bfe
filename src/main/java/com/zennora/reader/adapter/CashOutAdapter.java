package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.bean.BaseCashOutBean;
import com.zennora.reader.mvp.model.RespBean.CashOutRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.MoneyUtils;

/**
 * The cash-out grid: a full-width row per payment platform, followed by the amounts that can be
 * drawn to it. A click on an amount asks for that cash-out, a click on a platform row reports its
 * position.
 */
public class CashOutAdapter extends BaseRecyclerAdapter<BaseCashOutBean> {

    public interface CashOutItemListener {
        void onCashOutItemClick(CashOutRespBean.DataBean.CashOutBean bean);
    }

    private static final int TYPE_PLATFORM = 1;
    private static final int TYPE_ITEM = 2;

    private CashOutItemListener listener;

    public CashOutAdapter(Context context) {
        super(context, R.layout.item_section_title);
    }

    public void setListener(CashOutItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof CashOutRespBean.DataBean.CashOutBean ? TYPE_ITEM : TYPE_PLATFORM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        GridSpacingDecoration.spanCells(recyclerView, this, TYPE_ITEM);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? R.layout.item_cash_out_amount : R.layout.item_section_title;
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BaseCashOutBean bean = getItem(position);
        if (bean instanceof CashOutRespBean.DataBean.CashOutBean) {
            final CashOutRespBean.DataBean.CashOutBean item = (CashOutRespBean.DataBean.CashOutBean) bean;
            holder.setText(R.id.tv_amount, MoneyUtils.formatAmount(item.getMoney()) + "元");
            holder.setText(R.id.tv_tips, item.getTips());
            holder.itemView.setAlpha(item.getStatus() == 0 ? 0.5f : 1f);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCashOutItemClick(item);
                    }
                }
            });
            return;
        }
        String[] platforms = context.getResources().getStringArray(R.array.cash_out_platforms);
        int type = bean.getTransfer_type();
        holder.setText(R.id.tv_title, type >= 0 && type < platforms.length ? platforms[type] : "");
        holder.itemView.setOnClickListener(null);
    }
}
