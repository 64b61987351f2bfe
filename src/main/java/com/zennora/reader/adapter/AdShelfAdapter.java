package com.zennora.reader.adapter;

import android.content.Context;

/**
 * The bookshelf's ad banner: the bookshelf's banner adapter under the name the bookshelf uses.
 */
public class AdShelfAdapter extends BookshelfBannerAdapter {

    public AdShelfAdapter(Context context) {
        super(context);
    }
}
