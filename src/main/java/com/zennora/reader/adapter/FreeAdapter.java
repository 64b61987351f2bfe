package com.zennora.reader.adapter;

import android.content.Context;

/**
 * The free books page: the book index's sections (banners, titles, book rows and grids).
 */
public class FreeAdapter extends BookIndexAdapter {

    public FreeAdapter(Context context) {
        super(context);
    }

    public Item getItemAt(int position) {
        return getItem(position);
    }
}
