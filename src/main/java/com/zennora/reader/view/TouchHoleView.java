package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dark veil of a guide: it covers the page except for a round hole around the spot the guide
 * points at (the upper middle, where the banner is pulled down), and a tap anywhere hides it.
 */
public class TouchHoleView extends View {

    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TouchHoleView(Context context) {
        this(context, null);
    }

    public TouchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB3000000);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 4f, Math.min(getWidth(), getHeight()) / 6f, holePaint);
    }
}
