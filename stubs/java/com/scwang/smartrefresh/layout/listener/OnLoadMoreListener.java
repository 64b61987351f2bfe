/*
 * Stand-in for the SmartRefreshLayout v1 pull-to-refresh library (com.scwang.smartrefresh.layout), which is not
 * served here: called when the user pulls up at the end of the content.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
