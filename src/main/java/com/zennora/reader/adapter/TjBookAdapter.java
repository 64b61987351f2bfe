package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BookHistoryTjBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.ExpandBannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner of books recommended above the reading history. Shown as a carousel (mode 1) the
 * list holds a copy of the last book first and of the first book last, and scrolling onto a copy
 * jumps to the real book; expanded (mode 2) it lists the books once.
 */
public class TjBookAdapter extends ExpandBannerView.BannerAdapter<ViewHolder> {

    public interface OnTjItemClickListener {
        void onItemClick(int position, View view, BookHistoryTjBean book);

        void onItemExposed(int position, BookHistoryTjBean book);
    }

    private final Context context;
    private final List<BookHistoryTjBean> books = new ArrayList<>();
    private int displayMode = ExpandBannerView.MODE_NORMAL;
    private OnTjItemClickListener listener;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!isNormalMode() || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = manager.findFirstVisibleItemPosition();
            View view = first < 0 ? null : manager.findViewByPosition(first);
            if (view == null || view.getX() != 0) {
                return;
            }
            if (first == 0 && getItemCount() > 1) {
                manager.scrollToPosition(getItemCount() - 2);
            } else if (first == getItemCount() - 1 && getItemCount() > 1) {
                manager.scrollToPosition(1);
            }
        }
    };

    public TjBookAdapter(Context context) {
        this.context = context;
    }

    public void setOnTjItemClickListener(OnTjItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<BookHistoryTjBean> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** The number of books, copies aside. */
    public int getDataCount() {
        return books.size();
    }

    /** The book shown at the adapter position, a copy mapped to the book it copies. */
    public BookHistoryTjBean getItem(int position) {
        if (books.isEmpty() || position < 0 || position >= getItemCount()) {
            return null;
        }
        if (isNormalMode() && books.size() > 1) {
            position = (position - 1 + books.size()) % books.size();
        }
        return books.get(position);
    }

    @Override
    public int getRealCount() {
        return books.size();
    }

    @Override
    public boolean isNormalMode() {
        return displayMode == ExpandBannerView.MODE_NORMAL;
    }

    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    @Override
    public int getAutoScrollInterval(int position) {
        return isNormalMode() ? 5000 : 0;
    }

    @Override
    public int getItemCount() {
        return isNormalMode() && books.size() > 1 ? books.size() + 2 : books.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_tj_book, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BookHistoryTjBean book = getItem(position);
        if (book == null) {
            return;
        }
        GlideUtils.loadImgFromUrl(context, book.getCover(), (ImageView) holder.getView(R.id.iv_cover));
        holder.setText(R.id.tv_book_name, book.getName());
        holder.setText(R.id.tv_book_desc, book.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), v, book);
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        BookHistoryTjBean book = getItem(holder.getAdapterPosition());
        if (listener != null && book != null) {
            listener.onItemExposed(holder.getAdapterPosition(), book);
        }
    }
}
