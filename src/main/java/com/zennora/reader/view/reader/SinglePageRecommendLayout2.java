package com.zennora.reader.view.reader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page of the chapter recommendation mode: four covers side by side.
 */
public class SinglePageRecommendLayout2 extends BaseSinglePageRecommendView {

    public SinglePageRecommendLayout2(Context context) {
        super(context);
    }

    public SinglePageRecommendLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemsPerPage() {
        return 4;
    }

    @Override
    protected boolean isGrid() {
        return true;
    }
}
