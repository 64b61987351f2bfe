package com.zennora.reader.view.reader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page after the book's last chapter: the books its readers went on to.
 */
public class SinglePageRecommendLayout4 extends BaseSinglePageRecommendView {

    public SinglePageRecommendLayout4(Context context) {
        super(context);
    }

    public SinglePageRecommendLayout4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemsPerPage() {
        return 3;
    }
}
