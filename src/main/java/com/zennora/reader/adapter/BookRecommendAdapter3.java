/*
 * Shows recommended books as cards with cover, name, first category and grade text. setBooks
 * chooses a partial refresh tagged "payloads_update_data" when the new list has the same non-zero
 * size as the old one, and a full refresh otherwise. The payload-aware onBindViewHolder rebinds a
 * holder directly when it sees that tag. Binding gives the first card double start spacing and the
 * rest single spacing, and wires each card's click to the listener with its book and position.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

/**
 * 推荐书籍adapter
 */

public class BookRecommendAdapter3 extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List<NewBookStoreListRespBean.ListBean> books;
    /**
     * Base spacing in pixels: the first card gets 16 dp start margin, later cards 8 dp.
     */
    private int itemSpacing = DensityUtil.dp2px(8.0F);
    private OnItemClickListener itemClickListener;

    public BookRecommendAdapter3(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /**
     * True only for more than three books; a null list gives false.
     */
    public boolean hasMoreThanThreeBooks() {
        return books != null && books.size() > 3;
    }

    public void setBooks(List<NewBookStoreListRespBean.ListBean> list) {
        // Same non-zero size: a tagged range change rebinds existing holders in place; the
        // caller's list is kept by reference, not copied. Any size change, empty or null list
        // takes a full refresh.
        if (list != null && list.size() > 0 && books != null && books.size() > 0 && books.size() == list.size()) {
            books = list;
            notifyItemRangeChanged(0, list.size(), "payloads_update_data");
        } else {
            this.books = list;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (books == null) {
            return 0;
        }
        return books.size();
    }

    public NewBookStoreListRespBean.ListBean getBook(int position) {
        // Returns null for an out-of-range position or when there are no books.
        if (books != null && books.size() > 0 && position >= 0 && position < books.size()) {
            return books.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {

        // No payloads: super falls through to the two-argument onBindViewHolder for a full bind.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Each update tag rebinds from the current list; any other payload falls back to a
            // full bind, so two payloads can bind the holder twice.
            for (int i = 0; i < payloads.size(); i++) {
                if (holder instanceof BookViewHolder && payloads.get(i) instanceof String && "payloads_update_data".equals(payloads.get(i))) {
                    NewBookStoreListRespBean.ListBean book = books.get(position);
                    ((BookViewHolder) holder).bind(book, position);
                } else {
                    super.onBindViewHolder(holder, position, payloads);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recommend_window_list_item, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookViewHolder) {
            ((BookViewHolder) holder).bind(books.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One fixed view type, so every card shares the same layout and holder.
        return 994;
    }

    public interface OnItemClickListener {
        void onItemClick(NewBookStoreListRespBean.ListBean book, int position);
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {

        private final TomatoImageGroup coverView;
        private final TextView nameView;
        private final TextView cateView;
        private final TextView starView;

        BookViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.tomatoImageGroup);
            nameView = view.findViewById(R.id.tv_bookname);
            cateView = view.findViewById(R.id.tv_cate_name1);
            starView = view.findViewById(R.id.tv_star_num);
        }

        public void bind(NewBookStoreListRespBean.ListBean bean, int position) {
            // A null item hides the card instead of leaving a recycled holder's old content
            // visible.
            if (bean == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                // Margins are only changed when the layout params support them.
                if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    if (position == 0) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                        params.setMarginStart(itemSpacing * 2);
                        itemView.setLayoutParams(params);
                    } else {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                        params.setMarginStart(itemSpacing);
                        itemView.setLayoutParams(params);
                    }
                }

            }
            // Restores visibility in case this recycled holder was hidden for a null item earlier.
            itemView.setVisibility(View.VISIBLE);
            // The nested book must be present; its fields fill the card.
            BookInfoBean book = bean.getBook();
            nameView.setText(book.getName());
            cateView.setText(book.getCate1_name());
            starView.setText(book.getGrade_str());
            coverView.setCover(book.getCover());
            // A new listener per bind captures this bind's item and position; the adapter's
            // listener is looked up at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(bean, position);
                    }
                }
            });
        }
    }
}
