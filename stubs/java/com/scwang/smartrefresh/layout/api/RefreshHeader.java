/*
 * Stand-in for the SmartRefreshLayout v1 pull-to-refresh library (com.scwang.smartrefresh.layout), which is not
 * served here: the type of a refresh header, as the multi-purpose listener names it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
