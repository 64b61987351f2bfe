package com.zennora.reader.view.reader;

import android.content.Context;

/**
 * End-of-chapter recommendation style 8:
 * two pictures over the title and the reason it is recommended.
 */
public class ChapterEndRecommendLayoutStyle8 extends BaseChapterEndRecommendView {

    public ChapterEndRecommendLayoutStyle8(Context context) {
        super(context, 2, false);
    }
}
