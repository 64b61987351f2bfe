package com.zennora.reader.view.horizontalpull;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A row of books that can be pulled past its end: once its list cannot scroll further to the
 * left, the pull slides the row aside (at half the finger's speed) and uncovers a "more" label;
 * let go beyond the threshold, it tells the listener to show more, and the row springs back.
 */
public class HorizontalPullLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final long RELEASE_DELAY = 150;

    private final TextView moreText;
    private final int threshold;
    private final Runnable release = new Runnable() {
        @Override
        public void run() {
            if (!nestedScrolling) {
                onStopNestedScroll(HorizontalPullLayout.this);
            }
        }
    };
    private boolean nestedScrolling;
    private OnRefreshListener onRefreshListener;
    private int pullOffset;

    public HorizontalPullLayout(Context context) {
        this(context, null);
    }

    public HorizontalPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        moreText = new TextView(context);
        moreText.setText("更多");
        moreText.setTextColor(0xFF999999);
        moreText.setGravity(Gravity.CENTER);
        moreText.setEms(1);
        addView(moreText, new LayoutParams(threshold, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        moreText.setTranslationX(threshold);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    private RecyclerView list() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Whether a move of {@code dx} goes into the pull: further left at the list's end, or back
     * while the row is pulled.
     */
    public boolean canPull(int dx) {
        RecyclerView list = list();
        if (dx > 0) {
            return list != null && !list.canScrollHorizontally(1);
        }
        return pullOffset > 0;
    }

    private void setPullOffset(int offset) {
        pullOffset = Math.max(0, offset);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != moreText) {
                child.setTranslationX(-pullOffset);
            }
        }
        moreText.setTranslationX(threshold - Math.min(pullOffset, threshold));
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        nestedScrolling = (nestedScrollAxes & SCROLL_AXIS_HORIZONTAL) != 0;
        return nestedScrolling;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean atEnd = !target.canScrollHorizontally(1);
        if ((dx > 0 && atEnd) || (dx < 0 && pullOffset > 0)) {
            int before = pullOffset;
            setPullOffset(pullOffset + (dx > 0 ? dx / 2 : dx));
            if (consumed != null) {
                consumed[0] = dx > 0 ? dx : Math.max(dx, -before);
            }
            removeCallbacks(release);
            postDelayed(release, RELEASE_DELAY);
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        removeCallbacks(release);
        nestedScrolling = false;
        if (pullOffset <= 0) {
            return;
        }
        if (pullOffset >= threshold && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        ValueAnimator back = ValueAnimator.ofInt(pullOffset, 0);
        back.setDuration(200);
        back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullOffset((Integer) animation.getAnimatedValue());
            }
        });
        back.start();
    }
}
