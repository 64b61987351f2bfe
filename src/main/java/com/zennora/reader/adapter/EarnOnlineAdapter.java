package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.DataWrapperItem;
import com.zennora.reader.mvp.model.RespBean.EarnOnlineDetailRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.MoneyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The earn-online page: the user's coins and cash (type 1), the banners (type 2) and the tasks
 * (type 3) with a button by their state (to do, to claim, done).
 */
public class EarnOnlineAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnEarnActionListener {
        void onCoinEntryClick();

        void onEarnInfoClick(int money);

        void onTaskClick(EarnOnlineDetailRespBean.DataBean.TaskInfo task);

        void onBannerClick(BannerInfoBean banner);
    }

    private static final int TYPE_BALANCE = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPE_TASK = 3;

    private final Context context;
    private final OnEarnActionListener listener;
    private final List<DataWrapperItem> items = new ArrayList<>();
    private int coins;
    private int amount;

    public EarnOnlineAdapter(Context context, EarnOnlineDetailRespBean.DataBean data, OnEarnActionListener listener) {
        this.context = context;
        this.listener = listener;
        refreshData(data);
    }

    public void refreshData(EarnOnlineDetailRespBean.DataBean data) {
        items.clear();
        if (data != null) {
            coins = data.online_coin;
            amount = data.online_amount;
            items.add(new DataWrapperItem(TYPE_BALANCE, data));
            if (data.banner_list != null) {
                for (BannerInfoBean banner : data.banner_list) {
                    items.add(new DataWrapperItem(TYPE_BANNER, banner));
                }
            }
            if (data.task_list != null) {
                for (EarnOnlineDetailRespBean.DataBean.TaskInfo task : data.task_list) {
                    items.add(new DataWrapperItem(TYPE_TASK, task));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void updateBalance(int coins, int amount) {
        this.coins = coins;
        this.amount = amount;
        if (!items.isEmpty() && items.get(0).type == TYPE_BALANCE) {
            notifyItemChanged(0);
        }
    }

    public DataWrapperItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_BALANCE ? R.layout.item_earn_online_header
                : viewType == TYPE_BANNER ? R.layout.item_earn_online_banner : R.layout.item_earn_online_task;
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DataWrapperItem item = items.get(position);
        if (item.type == TYPE_BALANCE) {
            holder.setText(R.id.tv_coin, String.valueOf(coins));
            holder.setText(R.id.tv_cash, MoneyUtils.formatAmount(amount));
            holder.setViewClickListener(R.id.ll_coin, new EarnInfoClick(0));
            holder.setViewClickListener(R.id.ll_cash, new EarnInfoClick(1));
        } else if (item.type == TYPE_BANNER) {
            final BannerInfoBean banner = (BannerInfoBean) item.data;
            GlideUtils.loadImgFromUrl(context, banner.getCover(), (ImageView) holder.getView(R.id.iv_cover));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(banner);
                    }
                }
            });
        } else {
            final EarnOnlineDetailRespBean.DataBean.TaskInfo task = (EarnOnlineDetailRespBean.DataBean.TaskInfo) item.data;
            String[] buttons = context.getResources().getStringArray(R.array.earn_online_task_buttons);
            holder.setText(R.id.tv_title, task.title);
            // Prize type 2 is cash in fen, any other coins.
            holder.setText(R.id.tv_desc, task.prize_type == 2 ? context.getString(R.string.earn_online_prize_cash, MoneyUtils.formatAmount(task.prize_num))
                    : context.getString(R.string.earn_online_prize, task.prize_num));
            holder.setText(R.id.tv_btn, buttons[Math.max(0, Math.min(task.status, buttons.length - 1))]);
            holder.setViewClickListener(R.id.tv_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTaskClick(task);
                    }
                }
            });
        }
    }

    /** A tap on the coins (0) or the cash (1): the earn record when logged in, else the login. */
    private class EarnInfoClick implements View.OnClickListener {
        private final int earnType;

        EarnInfoClick(int earnType) {
            this.earnType = earnType;
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            if (DeviceUtils.isLoggedIn()) {
                listener.onEarnInfoClick(earnType);
            } else {
                listener.onCoinEntryClick();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
