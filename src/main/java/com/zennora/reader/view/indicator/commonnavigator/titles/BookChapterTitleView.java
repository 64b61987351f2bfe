package com.zennora.reader.view.indicator.commonnavigator.titles;

import android.content.Context;

/**
 * The catalogue and bookmark tabs of a book's chapter page.
 */
public class BookChapterTitleView extends SimplePagerTitleView {

    public BookChapterTitleView(Context context) {
        super(context, 20, 0xFF666666, 0xFFD33C33, 15, 15, true);
    }
}
