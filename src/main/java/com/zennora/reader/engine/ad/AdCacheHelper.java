package com.zennora.reader.engine.ad;

import com.zennora.reader.engine.AdRenderer;
import com.zennora.reader.engine.PageItem;

import java.util.List;

/**
 * Frees what the ads of a chapter hold once the reader has left that chapter.
 */
public class AdCacheHelper {

    public static void release(AdRenderer chapter) {
        List<PageItem> pages = chapter == null ? null : chapter.getPages();
        if (pages == null) {
            return;
        }
        for (PageItem page : pages) {
            AdController ad = page.getAdPresenter();
            if (ad != null) {
                ad.releaseAdView();
            }
        }
    }
}
