package com.zennora.reader.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Images from a url into a view through Glide, with a placeholder that also shows on errors.
 */
public class GlideUtils {

    public static void loadImgFromUrl(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadImgFromUrl(Context context, String url, ImageView view, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void loadImgFromUrlAsBitmap(Context context, String url, ImageView view, int placeholder) {
        Glide.with(context).load(url).asBitmap().placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * The whole image, scaled to fit rather than cropped.
     */
    public static void loadImgFromUrlNoCrop(Context context, String url, ImageView view) {
        Glide.with(context).load(url).fitCenter().into(view);
    }
}
