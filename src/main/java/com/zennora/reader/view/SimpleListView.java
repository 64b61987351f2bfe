package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A short horizontal row of items made by an adapter, without scrolling or recycling (a row of
 * four covers, say). Setting an adapter builds the row anew.
 */
public class SimpleListView extends LinearLayout {

    public abstract static class ItemHolder {
        public final View itemView;

        public ItemHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemAdapter {
        public abstract ItemHolder onCreateHolder(ViewGroup parent);

        public abstract int getCount();

        public void onBindHolder(int position, ItemHolder holder) {
        }
    }

    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(ItemAdapter adapter) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            ItemHolder holder = adapter.onCreateHolder(this);
            adapter.onBindHolder(i, holder);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            addView(holder.itemView, params);
        }
    }
}
