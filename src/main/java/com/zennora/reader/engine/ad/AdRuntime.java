package com.zennora.reader.engine.ad;

import com.zennora.reader.database.model.BookChapterModel;

/**
 * What the ad requests of the reader need to know: the book and chapter being read and how far
 * the book goes.
 */
public class AdRuntime {

    private static final AdRuntime instance = new AdRuntime();

    private int bookId;
    private int maxSeqId;
    private BookChapterModel chapter;

    public static AdRuntime getInstance() {
        return instance;
    }

    public synchronized void saveChapter(int bookId, int maxSeqId, BookChapterModel chapter) {
        this.bookId = bookId;
        this.maxSeqId = maxSeqId;
        this.chapter = chapter;
    }

    public synchronized int getBookId() {
        return bookId;
    }

    /**
     * The reader's banner, which exists once the reader has asked for it.
     */
    public static final class BannerAdHelper {

        public static com.zennora.reader.engine.ad.cache.BannerAdHelper getInstance() {
            com.zennora.reader.engine.ad.cache.BannerAdHelper helper = com.zennora.reader.engine.ad.cache.BannerAdHelper.getInstance();
            return helper != null ? helper : com.zennora.reader.engine.ad.cache.BannerAdHelper.init(null);
        }
    }
}
