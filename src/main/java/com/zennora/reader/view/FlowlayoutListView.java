package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tags: the adapter's views side by side in one line, a small gap between them. Tags
 * that do not fit in full are left out, so a row never shows a cut tag.
 */
public class FlowlayoutListView extends ViewGroup {

    public abstract static class FlowTagViewHolderBase {
        public final View itemView;

        public FlowTagViewHolderBase(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class FlowTagAdapterBase {
        public abstract int getCount();

        public abstract FlowTagViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType);

        public void onBindViewHolder(int position, FlowTagViewHolderBase holder) {
        }

        /**
         * The position by default, so each tag may pick its own view.
         */
        public int getItemViewType(int position) {
            return position;
        }
    }

    private final int spacing;
    private FlowTagAdapterBase adapter;

    public FlowlayoutListView(Context context) {
        this(context, null);
    }

    public FlowlayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public FlowTagAdapterBase getAdapter() {
        return adapter;
    }

    /**
     * Builds one view per tag again, so calling it after the adapter's data changed refreshes
     * the row.
     */
    public void setAdapter(FlowTagAdapterBase adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            FlowTagViewHolderBase holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(i, holder);
            addView(holder.itemView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int used = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int next = used == 0 ? child.getMeasuredWidth() : used + spacing + child.getMeasuredWidth();
            if (next > maxWidth) {
                break;
            }
            used = next;
            height = Math.max(height, child.getMeasuredHeight());
        }
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : used + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (full || x + child.getMeasuredWidth() > right) {
                full = true;
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
        }
    }
}
