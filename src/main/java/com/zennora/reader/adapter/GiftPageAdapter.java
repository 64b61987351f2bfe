package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.GiftBean;
import com.zennora.reader.mvp.model.RespBean.RewardRecordRespBean;
import com.zennora.reader.tianman.R;

import java.util.List;

/**
 * One page of the gift grid. The gift at the selected page and column is highlighted; a tap on a
 * gift selects it and tells the listener its page, its index in the page and the gift.
 */
public class GiftPageAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface GiftSelectListener {
        void onGiftSelected(int page, int column, GiftBean giftBean);
    }

    private final Context context;
    private final List<GiftBean> gifts;
    private final int page;
    private final GiftSelectListener listener;
    private int mode;
    private int selectedPage;
    private int selectedColumn;
    private List<RewardRecordRespBean.RewardRecordBean> rewardRecords;

    public GiftPageAdapter(Context context, int mode, List<GiftBean> gifts, int page, int selectedPage,
                           int selectedColumn, GiftSelectListener listener) {
        this.context = context;
        this.mode = mode;
        this.gifts = gifts;
        this.page = page;
        this.selectedPage = selectedPage;
        this.selectedColumn = selectedColumn;
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /** Moves the highlight to the gift at column of page. */
    public void updatePageState(int selectedPage, int selectedColumn) {
        this.selectedPage = selectedPage;
        this.selectedColumn = selectedColumn;
        notifyDataSetChanged();
    }

    public void setRewardRecords(List<RewardRecordRespBean.RewardRecordBean> rewardRecords) {
        this.rewardRecords = rewardRecords;
        notifyDataSetChanged();
    }

    /** Drops the highlight of a page that goes away. */
    public void onDestroy() {
        selectedPage = -1;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GiftBean gift = gifts.get(position);
        GlideUtils.loadImgFromUrl(context, gift.getIcon(), (ImageView) holder.getView(R.id.iv_icon));
        holder.setText(R.id.tv_name, gift.getText());
        holder.setText(R.id.tv_price, context.getString(R.string.gift_price, gift.getPrice()));
        holder.itemView.setSelected(page == selectedPage && position == selectedColumn);
        holder.itemView.setBackgroundColor(holder.itemView.isSelected() ? 0x33E4393C : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int column = holder.getAdapterPosition();
                updatePageState(page, column);
                if (listener != null) {
                    listener.onGiftSelected(page, column, gift);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }
}
