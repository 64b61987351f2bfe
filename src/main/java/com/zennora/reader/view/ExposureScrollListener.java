package com.zennora.reader.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports list items as they come into view, each position once until the next reset, for show
 * statistics. The optional load-more listener hears when the list is scrolled to its end.
 */
public class ExposureScrollListener extends RecyclerView.OnScrollListener {

    public interface ScrollCallback {
        void onItemExposed(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final Set<Integer> exposed = new HashSet<>();
    private final ScrollCallback callback;
    private final OnLoadMoreListener loadMoreListener;

    public ExposureScrollListener(ScrollCallback callback) {
        this(callback, null);
    }

    public ExposureScrollListener(ScrollCallback callback, OnLoadMoreListener loadMoreListener) {
        this.callback = callback;
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Listens to the list from now on and reports what it already shows.
     */
    public void attachTo(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(this);
        recyclerView.addOnScrollListener(this);
        checkExposure(recyclerView);
    }

    /**
     * Forgets what was reported, so the items in view are reported again (after new data).
     */
    public void resetExposure(RecyclerView recyclerView) {
        exposed.clear();
        checkExposure(recyclerView);
    }

    public void checkExposure(RecyclerView recyclerView) {
        if (recyclerView == null || callback == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int first;
        int last;
        if (manager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            first = min(((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null));
            last = max(((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null));
        } else {
            return;
        }
        if (first < 0 || last < first) {
            return;
        }
        for (int position = first; position <= last; position++) {
            if (exposed.add(position)) {
                callback.onItemExposed(position);
            }
        }
    }

    private static int min(int[] positions) {
        int result = Integer.MAX_VALUE;
        for (int p : positions) {
            if (p >= 0) {
                result = Math.min(result, p);
            }
        }
        return result == Integer.MAX_VALUE ? -1 : result;
    }

    private static int max(int[] positions) {
        int result = -1;
        for (int p : positions) {
            result = Math.max(result, p);
        }
        return result;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        checkExposure(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMoreListener != null
                && !recyclerView.canScrollVertically(1) && !recyclerView.canScrollHorizontally(1)) {
            loadMoreListener.onLoadMore();
        }
    }
}
