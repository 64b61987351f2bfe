package com.zennora.reader.view.indicator;

import android.support.v4.view.ViewPager;

/**
 * Keeps a tab strip in step with a pager: swipes move its indicator and select its titles.
 */
public class IndicatorBinder {

    public static void bind(final WKReaderIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
