package com.zennora.reader.view.indicator.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.view.indicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles that scrolls sideways, with the adapter's indicator drawn behind the titles
 * or, with {@link #setIndicatorOnTop}, over them. The selected title is scrolled to the scroll
 * pivot: 0.5 centres it, 0 puts it at the left edge.
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private final FrameLayout indicatorContainer;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private float scrollPivotX = 0.5f;
    private boolean indicatorOnTop;
    private int currentIndex;

    public CommonNavigator(Context context) {
        this(context, null);
    }

    public CommonNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content = new FrameLayout(context);
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer = new FrameLayout(context);
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public void setIndicatorOnTop(boolean indicatorOnTop) {
        this.indicatorOnTop = indicatorOnTop;
        if (adapter != null) {
            build();
        }
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        build();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void build() {
        content.removeAllViews();
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        titles.clear();
        indicator = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            if (title instanceof View) {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (indicatorOnTop) {
            content.addView(titleContainer, params);
            content.addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            content.addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            content.addView(titleContainer, params);
        }
        if (currentIndex >= count) {
            currentIndex = 0;
        }
        for (int i = 0; i < titles.size(); i++) {
            select(i, i == currentIndex);
        }
    }

    private void select(int index, boolean selected) {
        IPagerTitleView title = titles.get(index);
        if (title == null) {
            return;
        }
        if (selected) {
            title.onSelected(index, titles.size());
        } else {
            title.onDeselected(index, titles.size());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            return;
        }
        List<Rect> titleBounds = new ArrayList<>();
        List<Rect> contentBounds = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            Rect bounds = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            titleBounds.add(bounds);
            Rect inner = new Rect(bounds);
            if (child instanceof TextView && ((TextView) child).getText().length() > 0) {
                TextView text = (TextView) child;
                int width = Math.min(bounds.width(), (int) text.getPaint().measureText(text.getText().toString()));
                inner.left = bounds.centerX() - width / 2;
                inner.right = inner.left + width;
            }
            contentBounds.add(inner);
        }
        indicator.onPositionDataProvide(titleBounds, contentBounds);
        indicator.onPageScrolled(currentIndex, 0, 0);
        scrollToIndex(currentIndex, false);
    }

    private void scrollToIndex(int index, boolean smooth) {
        if (index < 0 || index >= titleContainer.getChildCount()) {
            return;
        }
        View child = titleContainer.getChildAt(index);
        int x = (int) (child.getLeft() + child.getWidth() / 2f - scrollView.getWidth() * scrollPivotX);
        // Titles that fit need no scroll: a scroll that doesn't move would still hold the next
        // touch as the end of a fling.
        x = Math.max(0, Math.min(x, titleContainer.getWidth() - scrollView.getWidth()));
        if (x == scrollView.getScrollX()) {
            return;
        }
        if (smooth) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (position < 0 || position >= titles.size()) {
            return;
        }
        int old = currentIndex;
        currentIndex = position;
        if (old != position && old < titles.size()) {
            select(old, false);
        }
        select(position, true);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        scrollToIndex(position, true);
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
