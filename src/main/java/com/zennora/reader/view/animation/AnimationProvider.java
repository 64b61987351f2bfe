package com.zennora.reader.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Draws a page turn in progress for the reader's page modes. The old page and the new page are
 * two bitmaps; {@code offset} is how far the turn has gone, in pixels along its axis (0 = not
 * started, the page size = done). Modes: 1 slides both pages, 2 has no animation, 4 covers
 * vertically, 5 and 6 slide vertically, and 0 and 3 (and any other) cover sideways, the turning
 * page casting a shadow on the one under it.
 */
public class AnimationProvider {

    public enum Direction {
        NONE, NEXT, PREVIOUS
    }

    /**
     * What started a turn: the program, a tap or a drag.
     */
    public enum TYPE {
        auto(0), click(1), flip(2);

        private final int value;

        TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Paint shadowPaint = new Paint();
    private int pageMode;

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public int getPageMode() {
        return pageMode;
    }

    public boolean isVertical() {
        return pageMode == 4 || pageMode == 5 || pageMode == 6;
    }

    public boolean isAnimated() {
        return pageMode != 2;
    }

    /**
     * @param oldPage the page shown before the turn
     * @param newPage the page the turn goes to
     */
    public void draw(Canvas canvas, Bitmap oldPage, Bitmap newPage, Direction direction, float offset) {
        int size = isVertical() ? canvas.getHeight() : canvas.getWidth();
        float done = Math.max(0, Math.min(size, offset));
        boolean next = direction == Direction.NEXT;
        if (pageMode == 1 || pageMode == 5 || pageMode == 6) {
            float shift = next ? -done : done;
            drawAt(canvas, oldPage, shift);
            drawAt(canvas, newPage, next ? size + shift : shift - size);
            return;
        }
        if (next) {
            // The old page is pulled away and uncovers the new one.
            drawAt(canvas, newPage, 0);
            drawAt(canvas, oldPage, -done);
            drawShadow(canvas, size - done);
        } else {
            // The new page comes in over the old one.
            drawAt(canvas, oldPage, 0);
            drawAt(canvas, newPage, done - size);
            drawShadow(canvas, done);
        }
    }

    private void drawAt(Canvas canvas, Bitmap page, float shift) {
        if (page == null) {
            return;
        }
        if (isVertical()) {
            canvas.drawBitmap(page, 0, shift, null);
        } else {
            canvas.drawBitmap(page, shift, 0, null);
        }
    }

    private void drawShadow(Canvas canvas, float edge) {
        float width = 24 * canvas.getDensity() / 160f;
        if (width <= 0) {
            width = 24;
        }
        if (isVertical()) {
            shadowPaint.setShader(new LinearGradient(0, edge, 0, edge + width, 0x44000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, edge, canvas.getWidth(), edge + width, shadowPaint);
        } else {
            shadowPaint.setShader(new LinearGradient(edge, 0, edge + width, 0, 0x44000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(edge, 0, edge + width, canvas.getHeight(), shadowPaint);
        }
    }
}
