package com.zennora.reader.view.reader;

import android.content.Context;

/**
 * End-of-chapter recommendation style 9: three pictures under a one-line title.
 */
public class ChapterEndRecommendLayoutStyle9 extends BaseChapterEndRecommendView {

    public ChapterEndRecommendLayoutStyle9(Context context) {
        super(context, 3, false);
    }
}
