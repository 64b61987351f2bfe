package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The tag in a book cover's corner. The mark type picks its colour: 7 the VIP mark (with its word),
 * 1 and 2 the primary mark, 3 and 4 the secondary, 5 and 6 the tertiary (the lists use 1, 3, 6 or
 * 2, 4, 5). Any other type draws nothing.
 */
public class CornerMarkView extends View {

    private static final int[] COLORS = {0, 0xFFD33C33, 0xFFD33C33, 0xFF2A7AE2, 0xFF2A7AE2, 0xFF3A9A5A, 0xFF3A9A5A, 0xFFC8A050};

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int markType;

    public CornerMarkView(Context context) {
        this(context, null);
    }

    public CornerMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMarkType(int markType) {
        if (this.markType != markType) {
            this.markType = markType;
            invalidate();
        }
    }

    public int getMarkType() {
        return markType;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (32 * density), widthMeasureSpec), resolveSize((int) (16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (markType <= 0 || markType >= COLORS.length) {
            return;
        }
        float radius = getHeight() / 4f;
        shapePaint.setColor(COLORS[markType]);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, shapePaint);
        if (markType == 7) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText("VIP", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }
}
