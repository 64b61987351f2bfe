package com.zennora.reader.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zennora.reader.engine.PageItem;

/**
 * One page of the scrolling reader: as tall as the page's content, it draws the page it is bound
 * to and hands a tap on it to its listener.
 */
public class PageReadView extends View {

    public interface OnOperatorListener {
        /** A tap on the page; true when it was used. */
        boolean onOperate(MotionEvent event);
    }

    private final int touchSlop;
    private PageItem page;
    private int reason;
    private OnOperatorListener onOperatorListener;
    private float downX;
    private float downY;

    public PageReadView(Context context) {
        this(context, null);
    }

    public PageReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnOperatorListener(OnOperatorListener listener) {
        this.onOperatorListener = listener;
    }

    /**
     * @param reason why the page is drawn, handed on to the page
     */
    public void bindPage(PageItem page, int reason) {
        this.page = page;
        this.reason = reason;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = page == null ? 0 : (int) page.getContentHeight();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page != null) {
            page.draw(canvas, true, reason, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                boolean tap = Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop;
                if (tap && onOperatorListener != null) {
                    onOperatorListener.onOperate(event);
                }
                return true;
            default:
                return true;
        }
    }
}
