package com.zennora.reader.guide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide over the whole window: a dimmed background with a clear hole around the target view
 * and a tip layout placed at the given offset. A touch dismisses it when asked to; otherwise only
 * the back of the page or a call to dismiss() does, unless it is cancelable.
 */
public class GuideView extends FrameLayout {

    private final GuideBuilder builder;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();

    private GuideView(Context context, GuideBuilder builder) {
        super(context);
        this.builder = builder;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setTag(builder.tag);
        if (builder.tipLayout != 0) {
            View tip = LayoutInflater.from(context).inflate(builder.tipLayout, this, false);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = builder.tipX;
            lp.topMargin = builder.tipY;
            addView(tip, lp);
        }
    }

    public static GuideBuilder createBuilder(Context context) {
        return new GuideBuilder(context);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    public void show() {
        Activity activity = activityOf(getContext());
        if (activity == null || isShowing()) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(builder.backgroundColor);
        if (builder.target != null && builder.target.isShown()) {
            int[] target = new int[2];
            int[] self = new int[2];
            builder.target.getLocationOnScreen(target);
            getLocationOnScreen(self);
            hole.set(target[0] - self[0], target[1] - self[1],
                    target[0] - self[0] + builder.target.getWidth(), target[1] - self[1] + builder.target.getHeight());
            if (builder.shape == ShapeType.CIRCLE) {
                canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, clearPaint);
            } else {
                canvas.drawRect(hole, clearPaint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && (builder.dismissOnTouch || builder.cancelable)) {
            dismiss();
        }
        return true;
    }

    public static class GuideBuilder {
        private final Context context;
        private View target;
        private ShapeType shape = ShapeType.RECTANGLE;
        private int tipLayout;
        private int tipX;
        private int tipY;
        private String tag;
        private boolean cancelable = true;
        private boolean dismissOnTouch;
        private int backgroundColor = 0x99000000;

        GuideBuilder(Context context) {
            this.context = context;
        }

        public GuideBuilder setTarget(View target, ShapeType shape) {
            this.target = target;
            this.shape = shape;
            return this;
        }

        public GuideBuilder setTip(int layout, int x, int y) {
            this.tipLayout = layout;
            this.tipX = x;
            this.tipY = y;
            return this;
        }

        public GuideBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public GuideBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public GuideBuilder setDismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public GuideBuilder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
