package com.zennora.reader.engine.ad.cache;

/**
 * The state the reader's ads carry from one book to the next.
 */
public class AdStatusHelper {

    private static final AdStatusHelper instance = new AdStatusHelper();

    public static AdStatusHelper getInstance() {
        return instance;
    }

    /**
     * Leaving a book: the chapter-end ad and the banner's ad are dropped, so the next book starts
     * with fresh ones.
     */
    public void reset() {
        AdSlotManager.getInstance().setCurrentSlot(null);
        BannerAdHelper banner = BannerAdHelper.getInstance();
        if (banner != null) {
            banner.clearCurrentAd();
        }
    }
}
