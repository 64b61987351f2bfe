/*
 * Shows a section's books in a horizontal list inside a pull layout; pulling past the end reports
 * onSectionMoreClick for the section. The constructor sets up the inner list once and shares the
 * outer list's recycled view pool. bind replaces the books and the per-bind callbacks and resets
 * exposure tracking. handleScroll lets the host pass on its vertical scroll so that the row moves
 * sideways while it sits fully inside the host.
 */
package com.zennora.reader.bookstore.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.adapter.BookRecommendAdapter3;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.WKLinearLayoutManager;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.horizontalpull.HorizontalPullLayout;

public class SectionBookListHolder extends RecyclerView.ViewHolder {
    private final HorizontalPullLayout pullLayout;
    private final BookStoreAdapter2.BookStoreActionListener listener;
    /**
     * Outer list: it supplies the shared view pool, and handleScroll uses its height as the lower
     * bound.
     */
    private final WKRecyclerView recycledHost;
    private final RecyclerView recyclerView;
    private final BookRecommendAdapter3 adapter;
    private NewBookStoreListRespBean.DataBean data;

    public SectionBookListHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener, WKRecyclerView recycledHost) {
        super(itemView);
        this.listener = listener;
        this.recycledHost = recycledHost;
        this.pullLayout = itemView.findViewById(R.id.pulllayout);
        this.recyclerView = itemView.findViewById(R.id.recyclerView);
        // Removes any earlier scroll listeners, so the exposure listener added next is the only
        // one.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
        // Sharing the outer pool lets cells be reused across rows instead of each row creating its
        // own.
        recyclerView.setRecycledViewPool(recycledHost.getRecycledViewPool());
        LinearLayoutManager linearLayoutManager = new WKLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // With no item animations and a fixed size, changing the books does not trigger a size
        // relayout of the row.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        adapter = new BookRecommendAdapter3(itemView.getContext());
        recyclerView.setAdapter(adapter);
        // Prefetches four items when this nested row is about to come on screen.
        linearLayoutManager.setInitialPrefetchItemCount(4);
    }

    public void bind(NewBookStoreListRespBean.DataBean data, int sectionPosition) {
        this.data = data;
        // data must not be null here.
        adapter.setBooks(data.getList());
        // Set again on each bind, so a pull reports the current data and section position.
        pullLayout.setOnRefreshListener(new HorizontalPullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onSectionMoreClick(data, sectionPosition);
                }
            }
        });
        scrollListener.resetExposure(recyclerView);
        adapter.setOnItemClickListener(new BookRecommendAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(NewBookStoreListRespBean.ListBean listBean, int position) {
                if (listener != null) {
                    // Stamps the position and section key on the clicked bean before reporting it;
                    // the key is read from the data field, which holds the latest bound section.
                    listBean.setPosition(position);
                    listBean.setSectionKey(SectionBookListHolder.this.data.getSectionKey());
                    listener.onBookClick(listBean, listBean.getBook());
                }
            }
        });
    }

    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
        @Override
        public void onItemExposed(int position) {
            // Exposures before the first bind are dropped because data is null, and a position for
            // which getBook returns null is skipped.
            NewBookStoreListRespBean.ListBean listBean = adapter.getBook(position);
            if (listener != null && listBean != null && data != null) {
                listener.onListItemClick(position, listBean, data);
            }
        }
    });

    public void handleScroll(int dx, int dy) {
        // Turns the host's vertical scroll into sideways movement only when hasMoreThanThreeBooks
        // is true, the row can scroll sideways, the item has been measured and it lies strictly
        // inside the host's top and bottom.
        if (adapter.hasMoreThanThreeBooks()
                && (recyclerView.canScrollHorizontally(1) || recyclerView.canScrollHorizontally(-1))
                && itemView.getMeasuredHeight() > 0
                && itemView.getTop() > 0 && itemView.getBottom() < recycledHost.getHeight()) {
            // 将外层的竖向滑动按 2/3 转为横向滑动
            if (pullLayout.canPull(dy)) {
                // With dy 30 the row moves 20 sideways; integer division drops fractions, so dy 1
                // gives 0. dx is passed as the vertical amount. When the pull layout can take the
                // scroll, it gets the scroll first.
                pullLayout.onNestedPreScroll(recyclerView, dy * 2 / 3, dx, null);
            } else {
                // Otherwise the inner list scrolls itself by the same converted amount.
                recyclerView.scrollBy(dy * 2 / 3, dx);
            }
        }
    }
}
