package com.zennora.reader.view.reader;

import android.content.Context;

/**
 * End-of-chapter recommendation style 7: one wide picture over the title, with a read button.
 */
public class ChapterEndRecommendLayoutStyle7 extends BaseChapterEndRecommendView {

    public ChapterEndRecommendLayoutStyle7(Context context) {
        super(context, 1, false);
        addButton("立即阅读");
    }
}
