package com.zennora.reader.view.reader;

import android.content.Context;

/**
 * End-of-chapter recommendation style 1:
 * one large picture of the book over its title and introduction.
 */
public class ChapterEndRecommendLayoutStyle1 extends BaseChapterEndRecommendView {

    public ChapterEndRecommendLayoutStyle1(Context context) {
        super(context, 1, false);
    }
}
