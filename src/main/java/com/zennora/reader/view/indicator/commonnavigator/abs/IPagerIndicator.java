package com.zennora.reader.view.indicator.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under (or over) the selected tab. It learns where the titles are once they are laid
 * out, then follows the pager as it scrolls.
 */
public interface IPagerIndicator {
    /**
     * @param titleBounds   each title's bounds in the navigator
     * @param contentBounds the part of each title its text takes
     */
    void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
