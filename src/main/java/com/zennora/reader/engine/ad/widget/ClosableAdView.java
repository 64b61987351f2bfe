package com.zennora.reader.engine.ad.widget;

import android.graphics.Rect;

/**
 * An ad view with its own close button, in the view's coordinates.
 */
public interface ClosableAdView {

    boolean isCloseButtonShown();

    Rect getCloseButtonClickArea();
}
