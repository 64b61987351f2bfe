package com.zennora.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.tianman.R;

import java.util.List;

/**
 * The page after the last chapter: a header (view type 7) with the way to the book's detail, to
 * similar books and to more books, then the recommended books (view type 6), each opening on a tap
 * and reporting when it is shown.
 */
public class RecommendAdapter extends BaseRecyclerAdapter<NodeDataWraper> {

    public interface OnBookItemListener {
        void onBookItemClick(BookInfoBean book);

        void onBookItemReport(int position, BookInfoBean book);
    }

    public interface OnRecommendActionListener {
        void onRecommendMoreClick();

        void onBookDetailClick();

        void onMoreClick();

        void onRewardAuthor(RewardAuthorBean rewardAuthor);
    }

    private static final int TYPE_HEADER = 7;

    private OnBookItemListener bookItemListener;
    private OnRecommendActionListener actionListener;

    public RecommendAdapter(Context context) {
        super(context, R.layout.item_book_list);
    }

    public void setBookItemListener(OnBookItemListener listener) {
        this.bookItemListener = listener;
    }

    public void setRecommendActionListener(OnRecommendActionListener listener) {
        this.actionListener = listener;
    }

    public List<NodeDataWraper> getDataList() {
        return getData();
    }

    public void setDataList(List<NodeDataWraper> data) {
        setData(data);
    }

    public void appendDataList(List<NodeDataWraper> data) {
        addData(data);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemViewType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_recommend_end_header : R.layout.item_book_list;
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object data = getItem(position).getData();
        if (getItemViewType(position) == TYPE_HEADER) {
            holder.setViewClickListener(R.id.tv_detail, new ActionClick(0));
            holder.setViewClickListener(R.id.tv_rec, new ActionClick(1));
            holder.setViewClickListener(R.id.tv_more, new ActionClick(2));
            holder.setViewClickListener(R.id.reward_btn, new ActionClick(3));
            return;
        }
        if (!(data instanceof BookInfoBean)) {
            return;
        }
        final BookInfoBean book = (BookInfoBean) data;
        BookListAdapter.bindBookRow(holder, book, book.getMark());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookItemListener != null) {
                    bookItemListener.onBookItemClick(book);
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        if (bookItemListener != null && position >= 0 && position < getItemCount()
                && getItem(position).getData() instanceof BookInfoBean) {
            bookItemListener.onBookItemReport(position, (BookInfoBean) getItem(position).getData());
        }
    }

    /** The header's ways: the book's detail (0), similar books (1), more books (2), rewarding the author (3). */
    private class ActionClick implements View.OnClickListener {
        private final int action;

        ActionClick(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if (actionListener == null) {
                return;
            }
            if (action == 0) {
                actionListener.onBookDetailClick();
            } else if (action == 1) {
                actionListener.onRecommendMoreClick();
            } else if (action == 2) {
                actionListener.onMoreClick();
            } else {
                actionListener.onRewardAuthor(new RewardAuthorBean());
            }
        }
    }
}
