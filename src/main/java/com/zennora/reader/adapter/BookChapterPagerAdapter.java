package com.zennora.reader.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zennora.reader.fragment.BookChapterFragment;
import com.zennora.reader.fragment.BookmarkFragment;

/**
 * The two pages of a book's index: its chapters, then its bookmarks.
 */
public class BookChapterPagerAdapter extends FragmentPagerAdapter {

    private final int bookId;
    private final String upackRecId;
    private final String cpackUniRecId;

    public BookChapterPagerAdapter(FragmentManager fm, int bookId, String upackRecId, String cpackUniRecId) {
        super(fm);
        this.bookId = bookId;
        this.upackRecId = upackRecId;
        this.cpackUniRecId = cpackUniRecId;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("book_id", bookId);
        Fragment fragment;
        if (position == 0) {
            args.putString("upack_rec_id", upackRecId);
            args.putString("cpack_uni_rec_id", cpackUniRecId);
            fragment = new BookChapterFragment();
        } else {
            fragment = new BookmarkFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
