package com.zennora.reader.view.reader;

import android.content.Context;

/**
 * End-of-chapter recommendation style 4:
 * a row of three pictures over the title, with a read button.
 */
public class ChapterEndRecommendLayoutStyle4 extends BaseChapterEndRecommendView {

    public ChapterEndRecommendLayoutStyle4(Context context) {
        super(context, 3, false);
        addButton("立即阅读");
    }
}
