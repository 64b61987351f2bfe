package com.zennora.reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.RecommendBookViewHolder;
import com.zennora.reader.adapter.bookstore.RecommendCategoryViewHolder;
import com.zennora.reader.adapter.bookstore.SelectCategoryViewHolder;
import com.zennora.reader.bean.ActiveRecommendCategoryBean;
import com.zennora.reader.bean.ActiveSelectCategoryBean;
import com.zennora.reader.mvp.model.ReqBean.ActiveAppRecommendCategoryBean;
import com.zennora.reader.mvp.model.RespBean.ActiveAppRecommendBookRespBean;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The page a returning user sees: recommended books, the categories the user likes and the ones
 * the user may pick.
 */
public class ActiveRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface BookItemClickListener {
        void onBookClick(int position, ActiveAppRecommendBookRespBean.ActiveAppRecommendBookInfo info);

        void onMoreCategoryClick(List<ActiveAppRecommendCategoryBean.DataBean> tags);

        void onCategoryClick(int position, ActiveAppRecommendCategoryBean.DataBean tag);
    }

    private static final int TYPE_BOOK = 1;
    private static final int TYPE_SELECT_CATEGORY = 2;
    private static final int TYPE_RECOMMEND_CATEGORY = 3;

    private final List<Object> items = new ArrayList<>();
    private final BookItemClickListener listener;

    public ActiveRecommendAdapter(BookItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<?> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof ActiveSelectCategoryBean) {
            return TYPE_SELECT_CATEGORY;
        }
        return item instanceof ActiveRecommendCategoryBean ? TYPE_RECOMMEND_CATEGORY : TYPE_BOOK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_SELECT_CATEGORY) {
            return new SelectCategoryViewHolder(inflater.inflate(R.layout.item_active_select_category, parent, false), listener);
        }
        if (viewType == TYPE_RECOMMEND_CATEGORY) {
            return new RecommendCategoryViewHolder(inflater.inflate(R.layout.item_active_recommend_category, parent, false), listener);
        }
        return new RecommendBookViewHolder(inflater.inflate(R.layout.item_active_recommend_book, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof SelectCategoryViewHolder) {
            ((SelectCategoryViewHolder) holder).bind(position, (ActiveSelectCategoryBean) item);
        } else if (holder instanceof RecommendCategoryViewHolder) {
            ((RecommendCategoryViewHolder) holder).bind(position, (ActiveRecommendCategoryBean) item);
        } else {
            ((RecommendBookViewHolder) holder).bind(position,
                    (ActiveAppRecommendBookRespBean.ActiveAppRecommendBookInfo) item, position == 0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
