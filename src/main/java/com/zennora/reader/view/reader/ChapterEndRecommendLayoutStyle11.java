package com.zennora.reader.view.reader;

import android.content.Context;
import android.graphics.Rect;
import android.widget.TextView;

/**
 * End-of-chapter recommendation style 11:
 * the cover left of the text, with read, change and add-to-shelf buttons.
 */
public class ChapterEndRecommendLayoutStyle11 extends BaseChapterEndRecommendView {
    private final TextView readButton;
    private final TextView refreshButton;
    private final TextView addShelfButton;

    public ChapterEndRecommendLayoutStyle11(Context context) {
        super(context, 1, true);
        readButton = addButton("立即阅读");
        refreshButton = addButton("换一本");
        addShelfButton = addButton("加入书架");
    }

    public Rect getReadBtnLocation() {
        return locationOf(readButton);
    }

    public Rect getRefreshBtnLocation() {
        return locationOf(refreshButton);
    }

    public Rect getAddShelfBtnLocation() {
        return locationOf(addShelfButton);
    }
}
