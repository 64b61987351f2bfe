package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A red badge over another view: a dot for a negative number, the number in a red pill for a
 * positive one and nothing for 0 (with hide-when-zero the badge view is gone then). Binding it to
 * a target puts the target and the badge in one frame, the badge placed by its gravity and moved
 * by its offset.
 */
public class WKBadgeView extends View {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private float radius;
    private boolean hideWhenZero;
    private int badgeNumber;

    public WKBadgeView(Context context) {
        this(context, null);
    }

    public WKBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(0xFFE4393C);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    private float toPx(float value, boolean isDp) {
        return isDp ? value * getResources().getDisplayMetrics().density : value;
    }

    /**
     * Wraps the target in a frame with this badge over it; the frame takes the target's place.
     */
    /**
     * Takes no room of its own: the frame that bindTarget makes is sized by its target alone.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : 0,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0);
    }

    public void bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        parent.addView(frame, index, params);
        // A target that wraps its content keeps wrapping it, so that a longer text widens the frame.
        frame.addView(target, new FrameLayout.LayoutParams(wrapOrFill(params.width), wrapOrFill(params.height)));
        frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private static int wrapOrFill(int size) {
        return size == ViewGroup.LayoutParams.WRAP_CONTENT ? size : FrameLayout.LayoutParams.MATCH_PARENT;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setOffset(float x, float y, boolean isDp) {
        offsetX = toPx(x, isDp);
        offsetY = toPx(y, isDp);
        invalidate();
    }

    public void setBadgeRadius(float radius, boolean isDp) {
        this.radius = toPx(radius, isDp);
        invalidate();
    }

    public void setHideWhenZero(boolean hideWhenZero) {
        this.hideWhenZero = hideWhenZero;
    }

    public void setBadgeNumber(int number) {
        badgeNumber = number;
        if (hideWhenZero) {
            setVisibility(number == 0 ? GONE : VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0) {
            return;
        }
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float height = badgeNumber < 0 ? radius * 2 : Math.max(radius * 2, textPaint.getTextSize() * 1.4f);
        float width = badgeNumber < 0 ? height : Math.max(height, textPaint.measureText(text) + height / 2);
        float left;
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            left = 0;
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            left = (getWidth() - width) / 2;
        } else {
            left = getWidth() - width;
        }
        float top;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            top = getHeight() - height;
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            top = (getHeight() - height) / 2;
        } else {
            top = 0;
        }
        left -= offsetX;
        top += offsetY;
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, height / 2, height / 2, badgePaint);
        if (badgeNumber > 0) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
