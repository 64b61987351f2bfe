package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A looping banner: it pages sideways through its adapter's items and, after each item's delay,
 * moves on by itself; past the last item it comes to the first again. A single item stays put.
 */
public class BannerView<A extends BannerView.BannerAdapter> extends FrameLayout {

    /**
     * Items of a banner. With more than one item the pager offers many rounds of them, so it can
     * keep going in either direction; each pager position maps to item position % count.
     */
    public abstract static class BannerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
        static final int ROUNDS = 1000;

        private final List<T> items;

        public BannerAdapter(List<T> items) {
            this.items = items;
        }

        public int getRealCount() {
            return items == null ? 0 : items.size();
        }

        public T getItem(int position) {
            return position < 0 || position >= getRealCount() ? null : items.get(position);
        }

        public int getRealPosition(int pagerPosition) {
            int count = getRealCount();
            return count == 0 ? 0 : pagerPosition % count;
        }

        /**
         * The pager position of the first item in the middle round.
         */
        public int getStartPosition() {
            return getRealCount() > 1 ? ROUNDS / 2 * getRealCount() : 0;
        }

        @Override
        public int getItemCount() {
            int count = getRealCount();
            return count > 1 ? count * ROUNDS : count;
        }

        @Override
        public final void onBindViewHolder(VH holder, int pagerPosition) {
            int position = getRealPosition(pagerPosition);
            onBindBannerViewHolder(holder, getItem(position), position, pagerPosition);
        }

        protected abstract void onBindBannerViewHolder(RecyclerView.ViewHolder holder, T item, int position, int pagerPosition);

        /**
         * How long the item stays before the banner moves on, in ms; 0 or less stays.
         */
        public abstract int getDelay(int position);
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int position = getCurrentPosition();
            if (adapter != null && position != RecyclerView.NO_POSITION && position + 1 < adapter.getItemCount()) {
                recyclerView.smoothScrollToPosition(position + 1);
            }
        }
    };
    private A adapter;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reset();
                } else {
                    removeCallbacks(next);
                }
            }
        });
    }

    public A getAdapter() {
        return adapter;
    }

    public void setAdapter(A adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            layoutManager.scrollToPosition(adapter.getStartPosition());
        }
        reset();
    }

    public int getCurrentPosition() {
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        return position != RecyclerView.NO_POSITION ? position : layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Starts the current item's delay again; when it runs out the banner moves to the next item.
     */
    public void reset() {
        removeCallbacks(next);
        if (adapter == null || adapter.getRealCount() <= 1) {
            return;
        }
        int position = getCurrentPosition();
        int delay = adapter.getDelay(adapter.getRealPosition(position == RecyclerView.NO_POSITION ? adapter.getStartPosition() : position));
        if (delay > 0) {
            postDelayed(next, delay);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 / 5, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(next);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reset();
    }
}
