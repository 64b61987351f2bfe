/*
 * Holds up to three recent successful detail responses keyed by book id, each meant to be handed
 * out once. takeDetail removes the entry as it reads it, so a second call for the same id returns
 * null until cacheDetail stores it again. Responses are stored and returned only when they have
 * code 0 and data; all map access is synchronized on the cache object.
 */
package com.zennora.reader.bookdetail.cache;

import android.util.LruCache;

import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;

public class BookDetailCache {
    /**
     * LruCache counts each entry as size 1 by default, so a fourth distinct book id evicts the
     * least recently used entry.
     */
    private static final LruCache<Integer, BookDetailRespBean> detailCache = new LruCache<>(3);

    /**
     * Returns null both when nothing is cached for the id and when the stored bean fails isValid.
     */
    public static BookDetailRespBean takeDetail(int bookId) {
        synchronized (detailCache) {
            BookDetailRespBean bean = detailCache.remove(bookId);
            return isValid(bean) ? bean : null;
        }
    }

    /**
     * Invalid responses are dropped before taking the lock, so they never replace a valid entry
     * already stored for the same id.
     */
    public static void cacheDetail(int bookId, BookDetailRespBean bodyBean) {
        if (!isValid(bodyBean)) {
            return;
        }
        synchronized (detailCache) {
            detailCache.put(bookId, bodyBean);
        }
    }

    private static boolean isValid(BookDetailRespBean bean) {
        return bean != null && bean.getCode() == 0 && bean.hasData();
    }
}
