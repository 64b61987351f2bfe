package com.zennora.reader.mvp.presenter;

import com.zennora.reader.engine.ad.cache.ChapterEndRecommendManager;
import com.zennora.reader.mvp.model.RespBean.ChapterBannerRespBean;
import com.zennora.reader.network.service.BookService;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the book banner the reader shows at a chapter's end and hands it to the chapter-end
 * recommendations, which cache its images. Loading is off while the reader turns it off (a
 * recommendation page, the bottom bar), one request runs per chapter, and a refresh replaces the
 * banner of a chapter.
 */
public class BookBannerPresenter extends BasePresenter {
    private static BookBannerPresenter instance;

    private final Set<Integer> loading = new HashSet<>();
    private volatile boolean enabled = true;
    private volatile boolean pending;
    private volatile boolean needRefresh;

    private BookBannerPresenter() {
    }

    public static BookBannerPresenter getInstance() {
        if (instance == null) {
            synchronized (BookBannerPresenter.class) {
                if (instance == null) {
                    instance = new BookBannerPresenter();
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A book is being opened: banners wait until it shows.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * The next refresh of a shown banner loads a new one.
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void clear() {
        synchronized (loading) {
            loading.clear();
        }
    }

    public void reset() {
        clear();
        enabled = true;
        pending = false;
        needRefresh = false;
    }

    public void loadBanner(final int bookId, final int chapterId, final float percent, Object tag) {
        if (!enabled || pending) {
            return;
        }
        synchronized (loading) {
            if (!loading.add(chapterId)) {
                return;
            }
        }
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ChapterBannerRespBean respBean = BookService.getInstance().getChapterBanner(bookId, chapterId, percent, 0, 1);
                    if (respBean.getCode() == 0 && respBean.hasData()) {
                        ChapterEndRecommendManager.getInstance().updateBanner(respBean.getData(), chapterId);
                    }
                } finally {
                    synchronized (loading) {
                        loading.remove(chapterId);
                    }
                }
            }
        });
    }

    /**
     * A shown banner may be replaced: when asked to (force) or marked stale, a new one is loaded.
     */
    public void reportRefresh(int bookId, int chapterId, float percent, Object tag, boolean force) {
        if (!force && !needRefresh) {
            return;
        }
        if (enabled && !pending) {
            needRefresh = false;
        }
        loadBanner(bookId, chapterId, percent, tag);
    }
}
