package com.zennora.reader.view.reader;

import android.content.Context;

/**
 * End-of-chapter recommendation style 5:
 * the book's cover left of its title, author and introduction.
 */
public class ChapterEndRecommendLayoutStyle5 extends BaseChapterEndRecommendView {

    public ChapterEndRecommendLayoutStyle5(Context context) {
        super(context, 1, true);
    }
}
