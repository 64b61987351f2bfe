package com.zennora.reader.categrory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.CategoryRespBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories the user may like, in two columns; a tap opens the category.
 */
public class GuessLikeAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface GuessLikeListener {
        void onGuessLikeItemClick(CategoryRespBean.GuessLikeCateBean cate, int position);
    }

    private final Context context;
    private final List<CategoryRespBean.GuessLikeBean> items = new ArrayList<>();
    private GuessLikeListener listener;

    public GuessLikeAdapter(Context context) {
        this.context = context;
    }

    public void setListener(GuessLikeListener listener) {
        this.listener = listener;
    }

    public void setData(List<CategoryRespBean.GuessLikeBean> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_category_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CategoryRespBean.GuessLikeCateBean cate = items.get(position).getCate();
        if (cate == null) {
            return;
        }
        holder.setText(R.id.tv_name, cate.getName());
        GlideUtils.loadImgFromUrl(context, cate.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGuessLikeItemClick(cate, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
