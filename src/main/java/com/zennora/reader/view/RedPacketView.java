package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A red envelope drawn as a red card with a gold seal, dimmed in night mode.
 */
public class RedPacketView extends View {

    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RedPacketView(Context context) {
        this(context, null);
    }

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNightMode(false);
    }

    public void setNightMode(boolean night) {
        cardPaint.setColor(night ? 0xFF8A2A25 : 0xFFE4393C);
        sealPaint.setColor(night ? 0xFF9A7A30 : 0xFFF9AD30);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (36 * density), widthMeasureSpec), resolveSize((int) (44 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getWidth() / 8f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, cardPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() * 0.4f, Math.min(getWidth(), getHeight()) / 5f, sealPaint);
    }
}
