package com.zennora.reader.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zennora.reader.fragment.ThemeListFragment;

/**
 * The two pages of reading themes: for boys (user type 1), then for girls (user type 2).
 */
public class ThemePagerAdapter extends FragmentPagerAdapter {

    private final int bookId;
    private final String firstPageContent;
    private final int currentThemeId;

    public ThemePagerAdapter(FragmentManager fm, int bookId, String firstPageContent, int currentThemeId) {
        super(fm);
        this.bookId = bookId;
        this.firstPageContent = firstPageContent;
        this.currentThemeId = currentThemeId;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("book_id", bookId);
        args.putInt("user_type", position + 1);
        args.putInt("current_theme_id", currentThemeId);
        args.putString("book_current_chapter_first_page_content", firstPageContent);
        ThemeListFragment fragment = new ThemeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
