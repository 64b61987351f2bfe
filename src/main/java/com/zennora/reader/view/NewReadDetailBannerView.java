package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner frame on the reader's detail page; its content is added by the page.
 */
public class NewReadDetailBannerView extends FrameLayout {

    public NewReadDetailBannerView(Context context) {
        super(context);
    }

    public NewReadDetailBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
