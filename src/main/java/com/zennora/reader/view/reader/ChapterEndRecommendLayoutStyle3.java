package com.zennora.reader.view.reader;

import android.content.Context;

/**
 * End-of-chapter recommendation style 3:
 * two of the book's pictures side by side over its title and introduction.
 */
public class ChapterEndRecommendLayoutStyle3 extends BaseChapterEndRecommendView {

    public ChapterEndRecommendLayoutStyle3(Context context) {
        super(context, 2, false);
    }
}
