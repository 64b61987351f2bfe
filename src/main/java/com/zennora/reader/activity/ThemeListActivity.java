/*
 * Shows a two-tab theme picker for one book: a ViewPager of theme pages with a tab strip above it
 * that is kept in step with the pager. initContent reads the book id, the current theme id, the
 * theme type and the first page's text from the launching Intent. It passes these to
 * ThemePagerAdapter, then builds the tab strip and binds it to the pager. Last, it opens on the
 * tab that matches the theme type. The page-change callbacks are registered but do nothing.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zennora.reader.adapter.ThemePagerAdapter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;
import com.zennora.reader.view.indicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.BookChapterTitleView;

public class ThemeListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Stays 0 unless the Intent carries "book_id"; the adapter receives it either way.
     */
    private int bookId = 0;
    private int themeType;
    private int currentThemeId;
    private WKReaderIndicator indicator;
    private String firstPageContent;


    /**
     * Must run after setContentView, because it looks up views in the inflated activity_book_theme
     * layout.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.book_theme_indicator);
    }

    @Override
    protected void initContent() {
        initStatusBar();
        Intent intent = getIntent();
        // The other three extras are read only when "book_id" is present; otherwise currentThemeId
        // stays 0, themeType stays 0 and firstPageContent stays null.
        if (intent.hasExtra("book_id")) {
            bookId = intent.getIntExtra("book_id", 0);
            currentThemeId = intent.getIntExtra("current_theme_id", 0);
            themeType = intent.getIntExtra("theme_type", 1);
            firstPageContent = intent.getStringExtra("book_current_chapter_first_page_content");
        }
        setContentView(R.layout.activity_book_theme);
        initView();
        setSupportActionBar(toolbar);

        // The adapter gets the book, its first page text and the current theme id from the Intent,
        // so the pages can preview and mark the active theme.
        viewPager.setAdapter(new ThemePagerAdapter(getSupportFragmentManager(), bookId, firstPageContent, currentThemeId));
        viewPager.addOnPageChangeListener(this);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.25f);
        // The navigator always reports two tabs, each with a fixed title; a tap on a tab moves the
        // pager to that tab's position.
        navigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                String title = "";
                if (position == 0) {
                    title = "男生";
                } else if (position == 1) {
                    title = "女生";
                }
                BookChapterTitleView bookChapterTitleView = new BookChapterTitleView(context);
                bookChapterTitleView.setText(title);
                bookChapterTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return bookChapterTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setYOffset(DensityUtil.dp2px(9.0f));
                return indicator;
            }
        });
        // Binding after setNavigator lets pager scrolls move the tab strip, and tab taps move the
        // pager through the click listener above.
        indicator.setNavigator(navigator);
        IndicatorBinder.bind(indicator, viewPager);

        // Theme type 1 opens the first tab; any other value, including the 0 used when no extras
        // came in, opens the second.
        if (themeType == 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected void setTitleBarColor(int mTitleBarColor){
        // Ignores the colour passed in and always uses a transparent title bar.
        super.setTitleBarColor(R.color.transparent);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
