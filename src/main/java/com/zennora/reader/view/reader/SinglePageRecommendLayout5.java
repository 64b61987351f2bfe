package com.zennora.reader.view.reader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The book-end recommendation shown over the reader when the book is finished.
 */
public class SinglePageRecommendLayout5 extends BaseSinglePageRecommendView {

    public SinglePageRecommendLayout5(Context context) {
        super(context);
    }

    public SinglePageRecommendLayout5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemsPerPage() {
        return 3;
    }
}
