package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of the scrolling reader mode: pages one under the other in a vertical list.
 */
public class WapScrollRecyclerView extends RecyclerView {

    public WapScrollRecyclerView(Context context) {
        this(context, null);
    }

    public WapScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
