package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener each time it scrolls.
 */
public class EasyScrollView extends ScrollView {

    public interface ScrollListener {
        void onScroll(int oldX, int oldY, int x, int y);
    }

    private ScrollListener scrollListener;

    public EasyScrollView(Context context) {
        super(context);
    }

    public EasyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(oldl, oldt, l, t);
        }
    }
}
