package com.zennora.reader.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.adapter.BaseRecyclerAdapter3;
import com.zennora.reader.adapter.bookstore.ViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws each section's title row (from the adapter's title layout) above the first row of the
 * section, and keeps the current section's title stuck to the top of the list until the next
 * title pushes it away. Title views are made once per section; clear the cache when the data
 * changes.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    private final BaseRecyclerAdapter3<?> adapter;
    private final Map<Long, View> headers = new HashMap<>();

    public SectionDecoration(BaseRecyclerAdapter3<?> adapter) {
        this.adapter = adapter;
    }

    public void clearCache() {
        headers.clear();
    }

    private boolean startsSection(int position) {
        long id = adapter.getHeaderId(position);
        return id != -1 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View view = headers.get(id);
        if (view == null) {
            ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            view = holder.itemView;
            int width = Math.max(0, parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight());
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0,
                            view.getLayoutParams() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : view.getLayoutParams().height));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (width > 0) {
                headers.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsSection(position)) {
            outRect.top = header(parent, position).getHeight();
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == -1) {
                continue;
            }
            View header = header(parent, position);
            int top;
            if (i == 0) {
                // The top section's title sticks, unless the next section's title pushes it up.
                top = Math.max(parent.getPaddingTop(), child.getTop() - header.getHeight());
                int next = position + 1;
                if (next < adapter.getItemCount() && startsSection(next) && child.getBottom() < header.getHeight() + parent.getPaddingTop()) {
                    top = child.getBottom() - header.getHeight();
                }
            } else if (startsSection(position)) {
                top = child.getTop() - header.getHeight();
            } else {
                continue;
            }
            canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
