package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of the rows that share a line of a grid: the outer ones keep edge from the sides and
 * neighbours keep spacing between them, all cells the same width. A row's column is its index in
 * its group, which the screen gives through getItemPosition; rows that fill a whole line
 * get no spacing.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int edge;

    public GridSpacingDecoration(Context context, int spacing, int edge) {
        this.spacing = spacing;
        this.edge = edge;
    }

    /** The row's index in its group of cells. */
    protected int getItemPosition(int itemPosition) {
        return 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        int spanSize = manager.getSpanSizeLookup().getSpanSize(position);
        if (spanSize <= 0 || spanSize >= spanCount) {
            return;
        }
        int columns = spanCount / spanSize;
        int column = getItemPosition(position) % columns;
        // The cells together give up total, each about total / columns; the share before a cell
        // is counted from the row's start so that rounding never reaches the outer edges.
        int total = 2 * edge + (columns - 1) * spacing;
        int start = edge + column * spacing;
        outRect.left = start - column * total / columns;
        outRect.right = (column + 1) * total / columns - start;
    }

    /** In a grid, rows of the cell type take one column of a line and all other rows a whole line. */
    public static void spanCells(RecyclerView recyclerView, final RecyclerView.Adapter<?> adapter, final int cellType) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == cellType ? 1 : manager.getSpanCount();
                }
            });
        }
    }
}
