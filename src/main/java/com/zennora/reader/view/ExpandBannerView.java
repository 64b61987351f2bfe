package com.zennora.reader.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A banner that can open up. Collapsed, it pages sideways through the adapter's banners, loops
 * over the edge copies the adapter keeps (display mode 1), moves on by itself after each banner's
 * interval and marks the current banner with dots. Expanded, it grows to list every real banner
 * one under the other (display mode 2). The state listener may forbid expanding and hears when an
 * expansion starts, when a collapse ends and when the banner is idle again.
 */
public class ExpandBannerView extends FrameLayout {

    public static final int MODE_NORMAL = 1;
    public static final int MODE_EXPANDED = 2;

    /**
     * Feeds the banner. In mode 1 the list holds a copy of the last banner first and of the first
     * banner last, and the adapter's scroll listener jumps from a copy to the real banner.
     */
    public abstract static class BannerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract int getRealCount();

        public abstract boolean isNormalMode();

        public abstract RecyclerView.OnScrollListener getScrollListener();

        public abstract void setDisplayMode(int displayMode);

        /**
         * How long the banner at this adapter position stays before the next one, in ms; 0 stays.
         */
        public abstract int getAutoScrollInterval(int position);
    }

    public interface BannerStateListener {
        boolean canExpand();

        void onExpandStart();

        void onCollapseEnd();

        void onStateIdle();
    }

    /**
     * Also hears that the pull-down guide over the banner can go, once the banner was expanded.
     */
    public interface BannerStateListener2 extends BannerStateListener {
        void onGuideDismiss();
    }

    private final RecyclerView recyclerView;
    private final LinearLayout indicator;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && !expanded && adapter.getItemCount() > 1) {
                recyclerView.smoothScrollToPosition(currentPosition() + 1);
            }
        }
    };
    private BannerAdapter adapter;
    private BannerStateListener stateListener;
    private boolean expanded;
    private ValueAnimator animator;
    private int collapsedHeight;
    private int animatedHeight = -1;

    public ExpandBannerView(Context context) {
        this(context, null);
    }

    public ExpandBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.END);
        int padding = dp(8);
        indicator.setPadding(padding, 0, padding, padding);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateIndicator();
                    scheduleAutoScroll();
                } else {
                    removeCallbacks(autoScroll);
                }
            }
        });
        applyMode();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LinearLayout getIndicator() {
        return indicator;
    }

    public BannerAdapter getAdapter() {
        return adapter;
    }

    public void setStateChangedListener(BannerStateListener listener) {
        this.stateListener = listener;
    }

    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void setAdapter(BannerAdapter adapter) {
        if (this.adapter != null && this.adapter.getScrollListener() != null) {
            recyclerView.removeOnScrollListener(this.adapter.getScrollListener());
        }
        removeCallbacks(autoScroll);
        if (animator != null) {
            animator.cancel();
        }
        this.adapter = adapter;
        expanded = false;
        animatedHeight = -1;
        recyclerView.setAdapter(adapter);
        if (adapter == null) {
            indicator.removeAllViews();
            return;
        }
        if (adapter.getScrollListener() != null) {
            recyclerView.addOnScrollListener(adapter.getScrollListener());
        }
        refresh(MODE_NORMAL);
    }

    /**
     * Shows the adapter in the given display mode, from its first real banner.
     */
    public void refresh(int displayMode) {
        if (adapter == null) {
            return;
        }
        adapter.setDisplayMode(displayMode);
        applyMode();
        scrollToPage(displayMode == MODE_NORMAL && adapter.getItemCount() > 1 ? 1 : 0);
    }

    private void applyMode() {
        boolean horizontal = !expanded;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        snapHelper.attachToRecyclerView(null);
        if (horizontal) {
            snapHelper.attachToRecyclerView(recyclerView);
        }
        indicator.setVisibility(horizontal ? VISIBLE : GONE);
    }

    public void scrollToPage(int position) {
        recyclerView.scrollToPosition(position);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateIndicator();
                scheduleAutoScroll();
            }
        });
        scheduleAutoScroll();
    }

    /**
     * Lays the banner out again after a configuration change, staying on the current banner.
     */
    public void onConfigChanged() {
        int position = currentPosition();
        applyMode();
        requestLayout();
        scrollToPage(Math.max(position, 0));
    }

    private int currentPosition() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition() >= 0
                    ? ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition()
                    : ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * The real index of an adapter position in mode 1: position 0 is the copy of the last banner,
     * the last position the copy of the first.
     */
    static int realIndex(int position, int itemCount, int realCount) {
        if (realCount <= 1 || itemCount <= realCount) {
            return Math.max(0, Math.min(position, realCount - 1));
        }
        if (position <= 0) {
            return realCount - 1;
        }
        if (position >= itemCount - 1) {
            return 0;
        }
        return Math.min(position - 1, realCount - 1);
    }

    private void updateIndicator() {
        int realCount = adapter == null ? 0 : adapter.getRealCount();
        if (realCount <= 1 || expanded) {
            indicator.removeAllViews();
            return;
        }
        if (indicator.getChildCount() != realCount) {
            indicator.removeAllViews();
            for (int i = 0; i < realCount; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = dp(4);
                indicator.addView(dot, params);
            }
        }
        int selected = realIndex(currentPosition(), adapter.getItemCount(), realCount);
        for (int i = 0; i < realCount; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(shape);
        }
    }

    private void scheduleAutoScroll() {
        removeCallbacks(autoScroll);
        if (adapter == null || expanded || adapter.getRealCount() <= 1) {
            return;
        }
        int position = currentPosition();
        int interval = position < 0 ? 0 : adapter.getAutoScrollInterval(position);
        if (interval > 0) {
            postDelayed(autoScroll, interval);
        }
    }

    /**
     * Opens the banner into the list of every banner, unless the listener forbids it.
     */
    public void expand() {
        if (expanded || isAnimating() || adapter == null || adapter.getRealCount() <= 0
                || (stateListener != null && !stateListener.canExpand())) {
            return;
        }
        removeCallbacks(autoScroll);
        if (stateListener != null) {
            stateListener.onExpandStart();
            if (stateListener instanceof BannerStateListener2) {
                ((BannerStateListener2) stateListener).onGuideDismiss();
            }
        }
        collapsedHeight = getHeight();
        expanded = true;
        adapter.setDisplayMode(MODE_EXPANDED);
        applyMode();
        int target = collapsedHeight * adapter.getRealCount();
        if (getParent() instanceof View && ((View) getParent()).getHeight() > 0) {
            target = Math.min(target, ((View) getParent()).getHeight());
        }
        animateHeight(collapsedHeight, target, false);
    }

    public void collapse() {
        if (!expanded || isAnimating()) {
            return;
        }
        animateHeight(getHeight(), collapsedHeight, true);
    }

    private void animateHeight(int from, int to, final boolean collapsing) {
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (collapsing) {
                    expanded = false;
                    animatedHeight = -1;
                    refresh(MODE_NORMAL);
                    if (stateListener != null) {
                        stateListener.onCollapseEnd();
                    }
                }
                if (stateListener != null) {
                    stateListener.onStateIdle();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (animatedHeight >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(animatedHeight, MeasureSpec.EXACTLY);
        } else if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 2 / 5;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(autoScroll);
    }
}
