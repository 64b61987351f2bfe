package com.zennora.reader.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zennora.reader.glide.GlideCircleTransformWithBorder;

/**
 * Crops an avatar to a circle.
 */
public class AvatarCircleTransform extends BitmapTransformation {

    public AvatarCircleTransform(Context context) {
        super(Glide.get(context).getBitmapPool());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return GlideCircleTransformWithBorder.circle(pool, source, 0, 0);
    }

    @Override
    public String getId() {
        return "AvatarCircleTransform";
    }
}
