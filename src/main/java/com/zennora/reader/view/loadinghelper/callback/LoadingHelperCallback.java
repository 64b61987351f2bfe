package com.zennora.reader.view.loadinghelper.callback;

/**
 * Asked by a {@link com.zennora.reader.view.loadinghelper.LoadingHelper} for the next page, when
 * the list reached its end or the reader tapped "retry".
 */
public interface LoadingHelperCallback {
    void onLoadMore();
}
