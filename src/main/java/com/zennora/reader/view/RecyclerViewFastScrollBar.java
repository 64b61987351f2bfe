package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scroll thumb beside a long list (chapters): it shows where the list's first visible item lies
 * in the whole list, and dragging it jumps the list to the matching item. With only-show set it
 * just shows the place and does not take touches.
 */
public class RecyclerViewFastScrollBar extends View {

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    private final float thumbHeight;
    private RecyclerView recyclerView;
    private boolean onlyShow;
    private int position;

    public RecyclerViewFastScrollBar(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbHeight = 40 * density;
        thumbPaint.setColor(0x66000000);
    }

    public void setOnlyShow(boolean onlyShow) {
        this.onlyShow = onlyShow;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                    int first = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                    if (first != RecyclerView.NO_POSITION) {
                        setPosition(first);
                    }
                }
            }
        });
    }

    private int itemCount() {
        return recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        float fraction = count <= 1 ? 0 : Math.min(1f, position / (float) (count - 1));
        float top = (getHeight() - thumbHeight) * fraction;
        float inset = getWidth() / 4f;
        thumbRect.set(inset, top, getWidth() - inset, top + thumbHeight);
        canvas.drawRoundRect(thumbRect, thumbRect.width() / 2, thumbRect.width() / 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = itemCount();
        if (onlyShow || !isEnabled() || count == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                float fraction = Math.max(0f, Math.min(1f, (event.getY() - thumbHeight / 2) / Math.max(1f, getHeight() - thumbHeight)));
                int target = Math.round(fraction * (count - 1));
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(target, 0);
                } else {
                    recyclerView.scrollToPosition(target);
                }
                setPosition(target);
                return true;
            default:
                return true;
        }
    }
}
