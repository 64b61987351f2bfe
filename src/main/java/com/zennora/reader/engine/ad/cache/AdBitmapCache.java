package com.zennora.reader.engine.ad.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.zennora.reader.ad.listener.ImageLoadListener;
import com.zennora.reader.application.WKRApplication;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The images of the ads drawn on reader pages, by local path or address. A miss is decoded on a
 * pool thread and the caller's listener is told on the main thread, so the page can redraw.
 */
public class AdBitmapCache {

    private static final AdBitmapCache instance = new AdBitmapCache();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap defaultBitmap;

    public static AdBitmapCache getInstance() {
        return instance;
    }

    public Bitmap getBitmap(String path) {
        return getBitmap(path, -1, -1);
    }

    /**
     * Cached or decoded from a local file; an address that is not cached yet gives null.
     */
    public Bitmap getBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        if (isRemote(path) || !new File(path).isFile()) {
            return null;
        }
        return decode(path, width, height);
    }

    public Bitmap loadBitmap(String path, int width, int height, ImageLoadListener listener) {
        Bitmap bitmap = getBitmap(path, width, height);
        if (bitmap == null) {
            preloadImage(path, width, height, listener);
        }
        return bitmap;
    }

    public void preload(String path, int width, int height) {
        preloadImage(path, width, height, null);
    }

    public void preloadImage(final String path, final int width, final int height, final ImageLoadListener listener) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (cacheImage(path, width, height) != null && listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadSuccess();
                        }
                    });
                }
            }
        });
    }

    /**
     * Decodes the image now, fetching an address first; runs on a worker thread.
     */
    public Bitmap cacheImage(String path, int width, int height) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        if (!isRemote(path)) {
            return new File(path).isFile() ? decode(path, width, height) : null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }

    /**
     * Drawn where an ad has no image of its own: a plain 16:9 grey block.
     */
    public synchronized Bitmap getDefaultBitmap() {
        if (defaultBitmap == null || defaultBitmap.isRecycled()) {
            defaultBitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            defaultBitmap.eraseColor(Color.parseColor("#D8D8D8"));
        }
        return defaultBitmap;
    }

    private Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }

    private static boolean isRemote(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }
}
