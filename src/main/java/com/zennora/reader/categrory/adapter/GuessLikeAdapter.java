package com.zennora.reader.categrory.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.RespBean.CategoryRespBean;
import com.zennora.reader.tianman.R;

/**
 * The categories the user may like, in two columns; a tap opens the category.
 */
public class GuessLikeAdapter extends BaseRecyclerAdapter<CategoryRespBean.GuessLikeBean> {

    public interface GuessLikeListener {
        void onGuessLikeItemClick(CategoryRespBean.GuessLikeCateBean cate, int position);
    }

    private GuessLikeListener listener;

    public GuessLikeAdapter(Context context) {
        super(context, R.layout.item_category_card);
    }

    public void setListener(GuessLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(final ViewHolder holder, int position, CategoryRespBean.GuessLikeBean item) {
        final CategoryRespBean.GuessLikeCateBean cate = item.getCate();
        if (cate == null) {
            holder.setText(R.id.tv_name, "");
            ((ImageView) holder.getView(R.id.iv_cover)).setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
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
}
