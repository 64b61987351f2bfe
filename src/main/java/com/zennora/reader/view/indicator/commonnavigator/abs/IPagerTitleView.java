package com.zennora.reader.view.indicator.commonnavigator.abs;

/**
 * A tab title in a {@link com.zennora.reader.view.indicator.commonnavigator.CommonNavigator}: told
 * when its page becomes the selected one and when it stops being it.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
