package com.zennora.reader.view.loadinghelper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.view.loadinghelper.callback.LoadingHelperCallback;

/**
 * Endless loading for a list: it puts the list's adapter inside one that adds a footer row, and
 * when the list is scrolled or laid out near its end (with loading more enabled, more pages to come
 * and no load running) it shows "loading" in the footer and asks the callback for the next page. The
 * page then reports how the load went: success hides the footer, failure turns it into a "retry"
 * tap, and no more pages shows "no more".
 */
public class LoadingHelper {

    public static final int FOOTER_NONE = 0;
    public static final int FOOTER_LOADING = 1;
    public static final int FOOTER_FAILED = 2;
    public static final int FOOTER_NO_MORE = 3;

    /** Rows from the end at which the next page is asked for. */
    private static final int PRELOAD_DISTANCE = 2;
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE + 1;

    public interface LoadingScrollListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * Makes and shows the footer row.
     */
    public interface LoadingView {
        View createView(ViewGroup parent);

        void bind(View view, int footerState);
    }

    private RecyclerView recyclerView;
    private WrapperAdapter wrapper;
    private LoadingHelperCallback callback;
    private LoadingScrollListener scrollListener;
    private LoadingView loadingView = new DefaultLoadingView();
    private boolean loadMoreEnabled = true;
    private boolean hasMore = true;
    private boolean loading;
    private int footerState = FOOTER_NONE;

    public LoadingHelper() {
    }

    public LoadingHelper(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, LoadingHelperCallback callback) {
        attach(recyclerView, adapter, callback);
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public void setScrollListener(LoadingScrollListener listener) {
        this.scrollListener = listener;
    }

    public void attach(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, LoadingHelperCallback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
        this.wrapper = new WrapperAdapter(adapter);
        recyclerView.setAdapter(wrapper);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrapper.isFooter(position) ? grid.getSpanCount() : inner.getSpanSize(position);
                }
            });
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(rv, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(rv, dx, dy);
                }
                // A layout that leaves the end in view (0, 0) asks for more too, so a page that
                // doesn't fill the list is followed by the next one without a scroll.
                if (dy >= 0 && dx >= 0) {
                    checkLoadMore();
                }
            }
        });
    }

    /** Rows put before the list's own; this wrapper adds none. */
    public int getHeaderCount() {
        return 0;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            setFooter(FOOTER_NONE);
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * The page finished loading: on success the footer goes away, on failure it offers a retry.
     */
    public void setLoadSuccess(boolean success) {
        loading = false;
        setFooter(success ? FOOTER_NONE : FOOTER_FAILED);
    }

    public void showNoMore() {
        hasMore = false;
        loading = false;
        setFooter(FOOTER_NO_MORE);
    }

    private void setFooter(int state) {
        if (footerState == state) {
            return;
        }
        footerState = state;
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }

    /**
     * Asks for the next page when the end is near and a load may start.
     */
    public void checkLoadMore() {
        if (recyclerView == null || wrapper == null || callback == null || !loadMoreEnabled || !hasMore || loading) {
            return;
        }
        int itemCount = wrapper.getInnerCount();
        if (itemCount == 0 || lastVisiblePosition(recyclerView.getLayoutManager()) < itemCount - PRELOAD_DISTANCE) {
            return;
        }
        startLoading();
    }

    private void startLoading() {
        loading = true;
        setFooter(FOOTER_LOADING);
        callback.onLoadMore();
    }

    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @SuppressWarnings("rawtypes")
        private final RecyclerView.Adapter inner;

        WrapperAdapter(RecyclerView.Adapter<?> inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        int getInnerCount() {
            return inner.getItemCount();
        }

        boolean isFooter(int position) {
            return footerState != FOOTER_NONE && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (footerState != FOOTER_NONE ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? FOOTER_VIEW_TYPE : inner.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER_VIEW_TYPE) {
                View view = loadingView.createView(parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (footerState == FOOTER_FAILED && callback != null) {
                            startLoading();
                        }
                    }
                });
                return new RecyclerView.ViewHolder(view) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isFooter(position)) {
                loadingView.bind(holder.itemView, footerState);
                if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
                }
                return;
            }
            inner.onBindViewHolder(holder, position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? RecyclerView.NO_ID : inner.getItemId(position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() != FOOTER_VIEW_TYPE) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() != FOOTER_VIEW_TYPE) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() != FOOTER_VIEW_TYPE) {
                inner.onViewRecycled(holder);
            }
        }
    }

    /**
     * The plain footer: one grey line of text.
     */
    static class DefaultLoadingView implements LoadingView {
        @Override
        public View createView(ViewGroup parent) {
            Context context = parent.getContext();
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setTextColor(0xFF999999);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            text.setPadding(0, padding, 0, padding);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return text;
        }

        @Override
        public void bind(View view, int footerState) {
            TextView text = (TextView) view;
            if (footerState == FOOTER_NO_MORE) {
                text.setText("没有更多了");
            } else {
                text.setText(footerState == FOOTER_FAILED ? R.string.load_failed_retry : R.string.loading);
            }
        }
    }
}
