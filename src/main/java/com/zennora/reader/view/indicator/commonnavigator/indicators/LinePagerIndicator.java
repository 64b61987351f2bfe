package com.zennora.reader.view.indicator.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A rounded line under the selected tab, sliding to the next one as the pager scrolls. Its width
 * follows the mode: the whole title ({@link #MODE_MATCH_EDGE}), the title's text
 * ({@link #MODE_WRAP_CONTENT}) or the fixed line width ({@link #MODE_EXACTLY}). The start and end
 * interpolators shape how its two ends travel, so the line can stretch while it moves.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<Rect> titleBounds = new ArrayList<>();
    private List<Rect> contentBounds = new ArrayList<>();
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private int[] colors = {0xFFD33C33};
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float yOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 10 * density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * One colour for every tab, or one per tab in turn.
     */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
    }

    public void setStartInterpolator(Interpolator interpolator) {
        startInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds) {
        this.titleBounds = titleBounds;
        this.contentBounds = contentBounds;
    }

    private float left(int index) {
        Rect bounds = mode == MODE_WRAP_CONTENT ? contentBounds.get(index) : titleBounds.get(index);
        return mode == MODE_EXACTLY ? bounds.centerX() - lineWidth / 2 : bounds.left;
    }

    private float right(int index) {
        Rect bounds = mode == MODE_WRAP_CONTENT ? contentBounds.get(index) : titleBounds.get(index);
        return mode == MODE_EXACTLY ? bounds.centerX() + lineWidth / 2 : bounds.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleBounds.isEmpty()) {
            return;
        }
        int current = Math.max(0, Math.min(position, titleBounds.size() - 1));
        int next = Math.min(current + 1, titleBounds.size() - 1);
        float startLeft = left(current);
        float startRight = right(current);
        float left = startLeft + (left(next) - startLeft) * startInterpolator.getInterpolation(positionOffset);
        float right = startRight + (right(next) - startRight) * endInterpolator.getInterpolation(positionOffset);
        float bottom = getHeight() - yOffset;
        lineRect.set(left, bottom - lineHeight, right, bottom);
        paint.setColor(colors[current % colors.length]);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, paint);
    }
}
