/*
 * Chapter screen for one book, with two swipeable tabs: table of contents and bookmarks. Book and
 * recommendation ids come from intent extras and are passed to BookChapterPagerAdapter, which
 * builds the pages. A CommonNavigator tab strip with a line indicator is bound to the ViewPager so
 * that tapping a tab and swiping stay in sync. Fragments register themselves through setListener,
 * and the back key is ignored while the registered fragment reports isLoaded.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zennora.reader.adapter.BookChapterPagerAdapter;
import com.zennora.reader.fragment.FragmentCallback;
import com.zennora.reader.fragment.Loadable;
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

public class BookChapterActivity extends BaseActivity implements ViewPager.OnPageChangeListener, FragmentCallback{
    private Toolbar toolbar;
    private ViewPager viewPager;
    private WKReaderIndicator chapterIndicator;
    /**
     * Stays 0 when the intent has no "book_id" extra.
     */
    private int bookId = 0;
    private String upackRecId;
    private String cpackUniRecId;
    /**
     * Set by a fragment through setListener; onBackPressed consults it.
     */
    private Loadable currentFragment = null;
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        chapterIndicator = findViewById(R.id.book_chapter_indicator);
    }

    @Override
    protected void initContent() {
        // Called before setContentView.
        initStatusBar();
        Intent intent = getIntent();
        if (intent.hasExtra("book_id")) {
            bookId = intent.getIntExtra("book_id", 0);
        }
        if (intent.hasExtra("upack_rec_id")) {
            upackRecId = intent.getStringExtra("upack_rec_id");
        }
        if (intent.hasExtra("cpack_uni_rec_id")) {
            cpackUniRecId = intent.getStringExtra("cpack_uni_rec_id");
        }
        setContentView(R.layout.activity_book_chapter);
        initView();

        setSupportActionBar(toolbar);

        // The ids are captured at construction time, so they must be read from the intent before
        // this line.
        viewPager.setAdapter(new BookChapterPagerAdapter(getSupportFragmentManager(), bookId, upackRecId, cpackUniRecId));
        viewPager.addOnPageChangeListener(this);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Tab scrolling uses a pivot at a quarter of the strip width.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count is fixed at 2 and must match the number of pages the adapter
                // provides.
                return 2;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                String title;
                // Index 0 is the contents tab and index 1 is the bookmarks tab; any other index
                // gets an empty title.
                if (index == 0) {
                    title = "目录";
                }
                else if (index == 1) {
                    title = "书签";
                }
                else {
                    title = "";
                }

                BookChapterTitleView commonPagerTitleView = new BookChapterTitleView(context);
                commonPagerTitleView.setText(title);
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tab selects the matching page; the binder below moves the
                        // indicator along with it.
                        viewPager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setYOffset(DensityUtil.dp2px(9.0F));
                return indicator;
            }
        });
        chapterIndicator.setNavigator(commonNavigator);
        // Links the indicator to the pager's scroll and selection, so swipes also update the tab
        // strip.
        IndicatorBinder.bind(chapterIndicator, viewPager);
    }


    public void onTabItemClick(View view) {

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

    @Override
    public void setListener(Loadable listener) {
        // Only one fragment is tracked; each call replaces the one registered before.
        currentFragment = listener;
    }

    @Override
    public void onBackPressed() {
        // When the registered fragment reports isLoaded as true, the back key is consumed and the
        // screen stays open.
        if (currentFragment != null && currentFragment.isLoaded()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void setStatusBarColor(int color) {
        // The requested color is ignored, and the bar is always made transparent.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }
}
