package com.zennora.reader.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zennora.reader.view.animation.AnimationProvider;

/**
 * The page reader's surface. The helper draws pages into two bitmaps: the shown canvas holds the
 * page on screen, the animation canvas the page being turned away. A tap on the right third turns
 * to the next page, on the left third to the previous one (to the next one in single hand mode),
 * and on the middle opens the menu; a sideways drag (an upward or downward one in the vertical
 * modes) turns the page with the finger and is finished or undone when the finger lifts.
 */
public class ReadView extends View {

    public interface Helper {
        boolean hasNext();

        boolean hasPrevious();

        /**
         * Draws the next page into {@code bitmapCanvas}, the shown canvas; {@code uiCanvas} holds
         * the page being left.
         */
        void onNextPageDrawn(Canvas bitmapCanvas, Canvas uiCanvas, int type);

        void onPreviousPageDrawn(Canvas bg, Canvas canvas, int type);

        /**
         * Lets the helper draw a page of its own (an ad page) in place of the next one; true if
         * it did.
         */
        boolean hasNextExtraPage(Canvas bg, Canvas canvas);

        boolean hasPreviousExtraPage(Canvas bg, Canvas canvas);

        void onPageTurnEnd(boolean userAction, AnimationProvider.Direction direction);

        void onTurnDirectionChanged(AnimationProvider.Direction direction, boolean animationDone);

        /**
         * A tap on the page; true when the helper handled it (a button on the page).
         */
        boolean onPageClick(float x, float y);

        void onMenuAreaClick(float x, float y);

        boolean onLongClickAt(float x, float y);

        void onLongPress(float x, float y);

        void onTouchDown(MotionEvent event);

        /**
         * A move of the touch since {@code down}; true when the helper claims the drag and the page
         * must not follow it.
         */
        boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY);

        /**
         * The end of a touch; true when the helper used it and the page should not turn.
         */
        boolean onTouchEnd(MotionEvent event, boolean fromLeft);

        boolean isTouchEnabled();

        /**
         * True when a touch going down here belongs to the helper and must not turn the page.
         */
        boolean isTouchIntercepted(float x, float y);

        /**
         * True while the helper takes every touch itself.
         */
        boolean interceptTouch();

        boolean isLoadFailed();

        boolean isNotchFillEnabled();

        void onCornerFillColorChanged(int backgroundColor);

        void onExtraDraw(Canvas bitmapCanvas, Canvas uiCanvas, boolean isUserAction);

        Canvas getShownCanvas();

        Canvas getAnimationCanvas();

        int getPageWidth();

        int getPageHeight();
    }

    private static final long TURN_DURATION = 300;

    private final AnimationProvider animationProvider = new AnimationProvider();
    private final int touchSlop;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (helper != null && !helper.onLongClickAt(downX, downY)) {
                helper.onLongPress(downX, downY);
            }
        }
    };
    private Helper helper;
    private Bitmap shownBitmap;
    private Bitmap animationBitmap;
    private Canvas shownCanvas;
    private Canvas animationCanvas;
    private AnimationProvider.Direction direction = AnimationProvider.Direction.NONE;
    private ValueAnimator turnAnimator;
    private float offset;
    private float downX;
    private MotionEvent downEvent;
    private float lastX;
    private float lastY;
    private float downY;
    private boolean dragging;
    private boolean intercepted;
    private boolean longPressed;
    private boolean topAnimationDoing;
    private boolean singleHandMode;
    private int cornerFillColor;

    public ReadView(Context context) {
        this(context, null);
    }

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHelper(Helper helper) {
        this.helper = helper;
    }

    public void setPageMode(int pageMode) {
        animationProvider.setPageMode(pageMode);
        invalidate();
    }

    public void setSingleHandMode(boolean singleHandMode) {
        this.singleHandMode = singleHandMode;
    }

    public void setCornerFillColor(int color) {
        cornerFillColor = color;
        invalidate();
    }

    /**
     * While the reader's top bar animates, touches are ignored.
     */
    public void setTopAnimationDoing(boolean doing) {
        topAnimationDoing = doing;
    }

    public boolean isTouchBlocked() {
        return topAnimationDoing || isTurning();
    }

    public boolean isTurning() {
        return turnAnimator != null && turnAnimator.isRunning();
    }

    /**
     * Only a page at rest may be pulled down (to close the reader).
     */
    public boolean canPullDown() {
        return !dragging && !isTurning();
    }

    /**
     * Forgets the touch in progress, so the next one starts afresh.
     */
    public void resetTouch() {
        removeCallbacks(longPress);
        dragging = false;
        intercepted = false;
        longPressed = false;
    }

    public Canvas getShownCanvas() {
        return shownCanvas;
    }

    public Canvas getAnimationCanvas() {
        return animationCanvas;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        shownBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        animationBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        shownCanvas = new Canvas(shownBitmap);
        animationCanvas = new Canvas(animationBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (helper != null && helper.isNotchFillEnabled()) {
            canvas.drawColor(cornerFillColor);
        }
        if (shownBitmap == null) {
            return;
        }
        if (direction == AnimationProvider.Direction.NONE) {
            canvas.drawBitmap(shownBitmap, 0, 0, null);
        } else {
            animationProvider.draw(canvas, animationBitmap, shownBitmap, direction, offset);
        }
    }

    private int pageSize() {
        return animationProvider.isVertical() ? getHeight() : getWidth();
    }

    /**
     * Starts a turn: the page on screen moves to the animation bitmap and the helper draws the
     * page turned to into the shown one. False when there is no such page.
     */
    private boolean beginTurn(AnimationProvider.Direction turn, int type) {
        if (helper == null || shownBitmap == null) {
            return false;
        }
        boolean next = turn == AnimationProvider.Direction.NEXT;
        if (next ? !helper.hasNext() : !helper.hasPrevious()) {
            return false;
        }
        animationCanvas.drawBitmap(shownBitmap, 0, 0, null);
        boolean extra = next ? helper.hasNextExtraPage(animationCanvas, shownCanvas) : helper.hasPreviousExtraPage(animationCanvas, shownCanvas);
        if (!extra) {
            if (next) {
                helper.onNextPageDrawn(shownCanvas, animationCanvas, type);
            } else {
                helper.onPreviousPageDrawn(animationCanvas, shownCanvas, type);
            }
        }
        helper.onExtraDraw(shownCanvas, animationCanvas, type != AnimationProvider.TYPE.auto.getValue());
        direction = turn;
        offset = 0;
        helper.onTurnDirectionChanged(turn, false);
        return true;
    }

    /**
     * Runs the turn to its end, or back to its start when {@code undo}; an undone turn has the
     * helper go back to the page it left.
     */
    private void finishTurn(final boolean undo, final boolean userAction) {
        final AnimationProvider.Direction turn = direction;
        if (!animationProvider.isAnimated()) {
            endTurn(turn, undo, userAction);
            return;
        }
        turnAnimator = ValueAnimator.ofFloat(offset, undo ? 0 : pageSize());
        turnAnimator.setDuration(TURN_DURATION);
        turnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        turnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endTurn(turn, undo, userAction);
            }
        });
        turnAnimator.start();
    }

    private void endTurn(AnimationProvider.Direction turn, boolean undo, boolean userAction) {
        direction = AnimationProvider.Direction.NONE;
        offset = 0;
        if (undo) {
            shownCanvas.drawBitmap(animationBitmap, 0, 0, null);
            if (turn == AnimationProvider.Direction.NEXT) {
                helper.onPreviousPageDrawn(animationCanvas, shownCanvas, AnimationProvider.TYPE.auto.getValue());
            } else {
                helper.onNextPageDrawn(shownCanvas, animationCanvas, AnimationProvider.TYPE.auto.getValue());
            }
            helper.onTurnDirectionChanged(AnimationProvider.Direction.NONE, true);
        } else {
            helper.onTurnDirectionChanged(turn, true);
            helper.onPageTurnEnd(userAction, turn);
        }
        invalidate();
    }

    /**
     * Turns one page without a touch, as a tap would.
     */
    public boolean turnPage(AnimationProvider.Direction turn) {
        if (isTurning() || !beginTurn(turn, AnimationProvider.TYPE.click.getValue())) {
            return false;
        }
        finishTurn(false, true);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (helper == null || topAnimationDoing || isTurning() || helper.interceptTouch()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetTouch();
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                helper.onTouchDown(event);
                intercepted = helper.isTouchIntercepted(x, y);
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean claimed = !dragging && downEvent != null && helper.onScroll(downEvent, event, lastX - x, lastY - y);
                lastX = x;
                lastY = y;
                if (claimed) {
                    removeCallbacks(longPress);
                    intercepted = true;
                    return true;
                }
                float delta = animationProvider.isVertical() ? y - downY : x - downX;
                if (!dragging && !intercepted && !longPressed && Math.abs(delta) > touchSlop) {
                    removeCallbacks(longPress);
                    dragging = beginTurn(delta < 0 ? AnimationProvider.Direction.NEXT : AnimationProvider.Direction.PREVIOUS,
                            AnimationProvider.TYPE.flip.getValue());
                    intercepted = !dragging;
                }
                if (dragging) {
                    offset = direction == AnimationProvider.Direction.NEXT ? -delta : delta;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (helper.onTouchEnd(event, downX < getWidth() / 3f)) {
                    if (dragging) {
                        finishTurn(true, true);
                    }
                    resetTouch();
                    return true;
                }
                if (dragging) {
                    // A drag of a fifth of the page or more turns it; less snaps back.
                    finishTurn(offset < pageSize() / 5f, true);
                } else if (!intercepted && !longPressed) {
                    onTap(x, y);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragging) {
                    finishTurn(true, true);
                }
                resetTouch();
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        if (helper.onPageClick(x, y)) {
            return;
        }
        float third = getWidth() / 3f;
        if (x > third && x < getWidth() - third) {
            if (helper.isTouchEnabled()) {
                helper.onMenuAreaClick(x, y);
            }
            return;
        }
        boolean next = x >= getWidth() - third || singleHandMode;
        turnPage(next ? AnimationProvider.Direction.NEXT : AnimationProvider.Direction.PREVIOUS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(longPress);
        if (turnAnimator != null) {
            turnAnimator.cancel();
        }
    }
}
