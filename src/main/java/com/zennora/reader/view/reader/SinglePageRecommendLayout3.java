package com.zennora.reader.view.reader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page that recurs every few chapters: one book, shown large.
 */
public class SinglePageRecommendLayout3 extends BaseSinglePageRecommendView {

    public SinglePageRecommendLayout3(Context context) {
        super(context);
    }

    public SinglePageRecommendLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemsPerPage() {
        return 1;
    }
}
