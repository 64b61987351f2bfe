package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose top group keeps its title pinned at the top while its children scroll
 * under it; the next group's title pushes it away. The pinned title is the header view, bound by
 * the adapter as the group's view.
 */
public class WkListView extends ExpandableListView {

    private View headerView;

    public WkListView(Context context) {
        super(context);
    }

    public WkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (headerView == null || adapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int group = getPackedPositionGroup(getExpandableListPosition(first));
        if (group < 0 || group >= adapter.getGroupCount()) {
            return;
        }
        View header = adapter.getGroupView(group, isGroupExpanded(group), headerView, this);
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        int top = 0;
        int nextGroup = getPackedPositionGroup(getExpandableListPosition(first + 1));
        if (nextGroup != group && getChildCount() > 1) {
            top = Math.min(0, getChildAt(1).getTop() - header.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(0, top);
        header.draw(canvas);
        canvas.restore();
    }
}
