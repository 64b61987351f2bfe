/*
 * Stand-in for the SmartRefreshLayout v1 pull-to-refresh library (com.scwang.smartrefresh.layout), which is not
 * served here: the one multi-purpose callback the app uses, called once a refresh has been finished.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public interface OnMultiPurposeListener {
    void onHeaderFinish(RefreshHeader header, boolean success);
}
