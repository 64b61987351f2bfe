package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.listener.OnRankItemClickListener;
import com.zennora.reader.mvp.model.RespBean.RewardBookRankRespBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The books rewarded most, in a three-column grid: the first three entries are the podium (an
 * entry of data type -1 is an empty place), the next ones a row each, and the last one (data type
 * -2) the footer. A tap on a book tells the listener its index.
 */
public class RewardBookRankAdapter extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_PODIUM = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final List<RewardBookRankRespBean.DataBean.BookRankBean> books = new ArrayList<>();
    private OnRankItemClickListener listener;

    public RewardBookRankAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnRankItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<RewardBookRankRespBean.DataBean.BookRankBean> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (books.get(position).data_type == -2) {
            return TYPE_FOOTER;
        }
        return position < 3 ? TYPE_PODIUM : TYPE_ROW;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        GridSpacingDecoration.spanCells(recyclerView, this, TYPE_PODIUM);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FOOTER ? R.layout.item_reward_rank_footer
                : viewType == TYPE_PODIUM ? R.layout.item_pickup_book : R.layout.item_tj_book;
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RewardBookRankRespBean.DataBean.BookRankBean book = books.get(position);
        int viewType = getItemViewType(position);
        if (viewType == TYPE_FOOTER) {
            holder.setText(R.id.desc, context.getString(R.string.rank_footer_tip));
            return;
        }
        boolean empty = book.data_type == -1;
        holder.itemView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        if (empty) {
            return;
        }
        GlideUtils.loadImgFromUrl(context, book.cover, (ImageView) holder.getView(R.id.iv_cover));
        holder.setText(R.id.tv_book_name, book.name);
        String points = context.getString(R.string.rank_point, book.contribution);
        if (viewType == TYPE_PODIUM) {
            holder.setText(R.id.tv_pickup, points);
        } else {
            holder.setText(R.id.tv_book_desc, points);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), 0, null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
