package com.zennora.reader.view.reader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A chapter-end page of three books, one per row.
 */
public class SinglePageRecommendLayout1 extends BaseSinglePageRecommendView {

    public SinglePageRecommendLayout1(Context context) {
        super(context);
    }

    public SinglePageRecommendLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemsPerPage() {
        return 3;
    }
}
