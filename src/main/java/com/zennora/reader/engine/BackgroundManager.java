package com.zennora.reader.engine;

import android.graphics.Bitmap;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.tianman.R;

/**
 * Holds the reader's default page background.
 */
public class BackgroundManager {
    private static final BackgroundManager instance = new BackgroundManager();
    private Bitmap defaultBitmap;

    public static BackgroundManager getInstance() {
        return instance;
    }

    public synchronized Bitmap getDefaultBitmap() {
        if (defaultBitmap == null || defaultBitmap.isRecycled()) {
            defaultBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565);
            defaultBitmap.eraseColor(WKRApplication.getInstance().getResources().getColor(R.color.reader_bg_default));
        }
        return defaultBitmap;
    }
}
