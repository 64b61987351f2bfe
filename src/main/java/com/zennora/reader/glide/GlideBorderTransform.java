package com.zennora.reader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Frames a cover with a thin light-grey line, so white covers stand out from the page.
 */
public class GlideBorderTransform extends BitmapTransformation {

    private static final int BORDER_COLOR = 0xFFE5E5E5;

    private final float borderWidth;

    public GlideBorderTransform(Context context) {
        super(Glide.get(context).getBitmapPool());
        borderWidth = context.getResources().getDisplayMetrics().density * 0.5f;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(BORDER_COLOR);
        float half = borderWidth / 2;
        new Canvas(result).drawRect(half, half, result.getWidth() - half, result.getHeight() - half, paint);
        return result;
    }

    @Override
    public String getId() {
        return "GlideBorderTransform";
    }
}
