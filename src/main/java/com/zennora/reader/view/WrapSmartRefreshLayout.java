package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The pull-to-refresh frame around the scrolling reader's list.
 */
public class WrapSmartRefreshLayout extends SmartRefreshLayout {

    public WrapSmartRefreshLayout(Context context) {
        super(context);
    }

    public WrapSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
