package com.zennora.reader.view.reader;

import android.content.Context;

/**
 * End-of-chapter recommendation style 2:
 * three of the book's pictures in a row over its title and introduction.
 */
public class ChapterEndRecommendLayoutStyle2 extends BaseChapterEndRecommendView {

    public ChapterEndRecommendLayoutStyle2(Context context) {
        super(context, 3, false);
    }
}
