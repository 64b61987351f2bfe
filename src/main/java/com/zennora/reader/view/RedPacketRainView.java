package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Red envelopes falling over the reader page while the view is shown; each one starts at a random
 * place above the top, falls at its own speed and starts over when it has left the bottom.
 */
public class RedPacketRainView extends View {

    private static final int PACKETS = 12;

    private final Paint packetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] x = new float[PACKETS];
    private final float[] y = new float[PACKETS];
    private final float[] speed = new float[PACKETS];
    private final RectF rect = new RectF();
    private final float size;
    private long lastFrame;

    public RedPacketRainView(Context context) {
        this(context, null);
    }

    public RedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = 28 * getResources().getDisplayMetrics().density;
        packetPaint.setColor(0xFFE4393C);
        sealPaint.setColor(0xFFF9AD30);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < PACKETS; i++) {
            restart(i);
            y[i] = random.nextFloat() * h;
        }
    }

    private void restart(int i) {
        x[i] = random.nextFloat() * Math.max(1, getWidth() - size);
        y[i] = -size - random.nextFloat() * getHeight() / 2f;
        speed[i] = (0.15f + random.nextFloat() * 0.25f) * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        long elapsed = lastFrame == 0 ? 0 : Math.min(100, now - lastFrame);
        lastFrame = now;
        for (int i = 0; i < PACKETS; i++) {
            y[i] += speed[i] * elapsed;
            if (y[i] > getHeight()) {
                restart(i);
            }
            rect.set(x[i], y[i], x[i] + size * 0.8f, y[i] + size);
            canvas.drawRoundRect(rect, size / 8, size / 8, packetPaint);
            canvas.drawCircle(rect.centerX(), rect.top + size * 0.4f, size / 6, sealPaint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
