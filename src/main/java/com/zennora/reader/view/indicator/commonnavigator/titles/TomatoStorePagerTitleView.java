package com.zennora.reader.view.indicator.commonnavigator.titles;

import android.content.Context;

/**
 * The book store's channel tabs, on the red bar: white text, the selected one larger and bold.
 */
public class TomatoStorePagerTitleView extends SimplePagerTitleView {

    public TomatoStorePagerTitleView(Context context) {
        super(context, 10, 0xCCFFFFFF, 0xFFFFFFFF, 15, 18, true);
    }
}
