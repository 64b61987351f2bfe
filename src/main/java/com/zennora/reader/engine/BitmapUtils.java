package com.zennora.reader.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmaps drawn behind reader views. Each one made here is kept until clear() recycles it.
 */
public class BitmapUtils {
    private static final List<Bitmap> created = new ArrayList<>();

    private static synchronized Bitmap keep(Bitmap bitmap) {
        created.add(bitmap);
        return bitmap;
    }

    /**
     * The top height pixels of a page: the window colour under the page background, or the
     * background colour where there is no background bitmap.
     */
    public static Bitmap createPageBitmap(int height, int width, int windowBackgroundColor, int backgroundColor, Bitmap background) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(windowBackgroundColor);
        if (background != null && !background.isRecycled()) {
            int srcHeight = Math.min(background.getHeight(), height * background.getWidth() / Math.max(width, 1));
            canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), srcHeight), new Rect(0, 0, width, height), null);
        } else {
            canvas.drawColor(backgroundColor);
        }
        return keep(bitmap);
    }

    /**
     * A band of the colour that fades in from the top, starting at alpha, over an optional source.
     */
    public static Bitmap createAlphaBitmap(int alpha, int width, int height, int color, Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (source != null && !source.isRecycled()) {
            canvas.drawBitmap(source, null, new Rect(0, 0, width, height), null);
        }
        Paint paint = new Paint();
        int start = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        paint.setShader(new LinearGradient(0, 0, 0, height, start, color | 0xFF000000, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        return keep(bitmap);
    }

    public static synchronized void clear() {
        for (Bitmap bitmap : created) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        created.clear();
    }
}
