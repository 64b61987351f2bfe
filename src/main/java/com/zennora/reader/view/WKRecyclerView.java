package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A list that reports each swipe: when a finger lifts after moving farther than the touch slop,
 * the listener gets the vertical distance it moved (positive when it moved down the screen).
 */
public class WKRecyclerView extends RecyclerView {

    public interface OnTouchChangedListener {
        void onTouchChanged(float distanceY);
    }

    private final int touchSlop;
    private float downY;
    private OnTouchChangedListener onTouchChangedListener;

    public WKRecyclerView(Context context) {
        this(context, null);
    }

    public WKRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchChangedListener(OnTouchChangedListener listener) {
        this.onTouchChangedListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float distance = event.getY() - downY;
                if (onTouchChangedListener != null && Math.abs(distance) > touchSlop) {
                    onTouchChangedListener.onTouchChanged(distance);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
