/*
 * Stand-in for the SmartRefreshLayout v1 pull-to-refresh library (com.scwang.smartrefresh.layout), which is not
 * served here (v2 renames the package and needs androidx). A small working container: its first child is the
 * content; pulling the content down at its top starts a refresh, pulling it up at its end starts a load-more,
 * each calls its listener and stays in that state until finishRefresh / finishLoadMore.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private int state = IDLE;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    /**
     * Starts a refresh after the delay, as a pull would, unless one is running or refreshing is off.
     */
    public boolean autoRefresh(int delayed) {
        if (!enableRefresh || state == REFRESHING || state == LOADING) {
            return false;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        }, delayed);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING) {
            state = IDLE;
            moveContent(0);
            if (multiPurposeListener != null) {
                multiPurposeListener.onHeaderFinish(null, success);
            }
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            moveContent(0);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLoadMore();
            }
        }, delayed);
        return this;
    }

    private void startRefresh() {
        if (state == REFRESHING || state == LOADING) {
            return;
        }
        state = REFRESHING;
        moveContent(triggerDistance);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = LOADING;
        moveContent(-triggerDistance);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void moveContent(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    private boolean canPullDown() {
        View content = content();
        return enableRefresh && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = content();
        return enableLoadMore && !noMoreData && loadMoreListener != null && content != null
                && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == REFRESHING || state == LOADING) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown()) {
                    state = PULL_DOWN;
                    return true;
                }
                if (dy < -touchSlop && canPullUp()) {
                    state = PULL_UP;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != PULL_DOWN && state != PULL_UP) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
                return canPullDown() || canPullUp();
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE) {
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown()) {
                    state = PULL_DOWN;
                } else if (dy < -touchSlop && canPullUp()) {
                    state = PULL_UP;
                }
            }
            return state == PULL_DOWN || state == PULL_UP;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content follows half the finger's way, in the pull's direction only.
                moveContent(state == PULL_DOWN ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
                if (state == PULL_DOWN && dy / 2 >= triggerDistance) {
                    state = IDLE;
                    startRefresh();
                } else if (state == PULL_UP && -dy / 2 >= triggerDistance) {
                    startLoadMore();
                } else {
                    state = IDLE;
                    moveContent(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                state = IDLE;
                moveContent(0);
                return true;
            default:
                return true;
        }
    }
}
