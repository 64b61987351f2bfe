/*
 * Stand-in for the SmartRefreshLayout v1 pull-to-refresh library (com.scwang.smartrefresh.layout), which is not
 * served here: called when the user pulls the content down far enough, or on autoRefresh.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
