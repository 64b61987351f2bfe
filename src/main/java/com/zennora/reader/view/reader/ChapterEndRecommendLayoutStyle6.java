package com.zennora.reader.view.reader;

import android.content.Context;
import android.graphics.Rect;
import android.widget.TextView;

/**
 * End-of-chapter recommendation style 6:
 * the cover left of the text, with a button that adds the book to the shelf.
 */
public class ChapterEndRecommendLayoutStyle6 extends BaseChapterEndRecommendView {
    private final TextView addShelfButton;

    public ChapterEndRecommendLayoutStyle6(Context context) {
        super(context, 1, true);
        addShelfButton = addButton("加入书架");
    }

    public Rect getAddShelfBtnLocation() {
        return locationOf(addShelfButton);
    }
}
