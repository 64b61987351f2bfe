package com.zennora.reader.engine;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

/**
 * The vertical layout of the scrolling reader, answering which pages are on screen.
 */
public class ReadBookLinearLayoutManager extends LinearLayoutManager {

    public ReadBookLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public int getFirstVisiblePosition() {
        return findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }

    /**
     * The first page that is at least half on screen.
     */
    public int getFirstPositionInRange() {
        int first = findFirstVisibleItemPosition();
        View view = findViewByPosition(first);
        if (view != null && view.getBottom() < view.getHeight() / 2) {
            return first + 1;
        }
        return first;
    }

    /**
     * The last page that is at least half on screen.
     */
    public int getLastPositionInRange() {
        int last = findLastVisibleItemPosition();
        View view = findViewByPosition(last);
        if (view != null && getHeight() - view.getTop() < view.getHeight() / 2) {
            return last - 1;
        }
        return last;
    }

    public View getViewAt(int position) {
        return findViewByPosition(position);
    }
}
