package com.zennora.reader.audioreader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * The floating audio player bar (its cover, play button and progress are declared in the layout).
 * While it is movable a finger can drag it up and down within its parent; taps still reach its
 * buttons.
 */
public class AudioViewGroup extends LinearLayout {

    private final int touchSlop;
    private boolean moveAble = true;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public AudioViewGroup(Context context) {
        this(context, null);
    }

    public AudioViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMoveAble(boolean moveAble) {
        this.moveAble = moveAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!moveAble) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                startTranslation = getTranslationY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                dragging = Math.abs(ev.getRawY() - downY) > touchSlop;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!moveAble) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float translation = startTranslation + ev.getRawY() - downY;
            if (getParent() instanceof View) {
                int parentHeight = ((View) getParent()).getHeight();
                translation = Math.max(-getTop(), Math.min(parentHeight - getBottom(), translation));
            }
            setTranslationY(translation);
            return true;
        }
        return dragging || super.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
