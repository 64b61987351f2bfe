package com.zennora.reader.bookdetail.adapter;

import android.content.Context;

/**
 * The chapter list of the book detail page: the app's chapter list.
 */
public class ChapterListAdapter extends com.zennora.reader.adapter.ChapterListAdapter {

    public ChapterListAdapter(Context context) {
        super(context);
    }
}
