package com.zennora.reader.view.indicator.commonnavigator.titles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * A store tab with the given side padding in dp. A tab with an icon shows the picture in place
 * of its name.
 */
public class BookStorePagerTitleView extends SimplePagerTitleView {

    public BookStorePagerTitleView(Context context, int paddingDp) {
        super(context, paddingDp, 0xFF666666, 0xFF333333, 15, 17, true);
    }

    public void setImage(String url) {
        setText("");
        Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), resource), null, null, null);
            }
        });
    }
}
