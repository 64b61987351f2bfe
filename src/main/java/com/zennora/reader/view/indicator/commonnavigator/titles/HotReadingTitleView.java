package com.zennora.reader.view.indicator.commonnavigator.titles;

import android.content.Context;

/**
 * The tabs of the hot reading list.
 */
public class HotReadingTitleView extends SimplePagerTitleView {

    public HotReadingTitleView(Context context) {
        super(context, 12, 0xFF666666, 0xFFD33C33, 14, 14, false);
    }
}
