package com.zennora.reader.engine.ad.cache;

import com.google.gson.Gson;
import com.zennora.reader.engine.config.ReadConfigManager;
import com.zennora.reader.mvp.model.ReadConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Which chapter ends get the old recommendation page, from the book's read config as the detail
 * request stores it: the configured window stepped by its mod, unless the chapter is paid reading
 * or gets the new recommendation; and, when the chapter-end optimization is on, every interval
 * chapters counted both ways from the chapter the reading started at.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterRecommendCacheTest {

    private static final int BOOK = 101;

    private final ChapterRecommendCache cache = ChapterRecommendCache.getInstance();

    @Test
    public void oldRecommendFollowsItsWindowAndGivesWayToPaidReadingAndTheNewOne() {
        store("{\"new_chapter_end\":{\"is_show_old_recommend\":1,\"old_recommend_seq_id_start\":3,\"old_recommend_seq_id_end\":12,"
                + "\"old_recommend_seq_id_mod\":4,\"is_show_long_desc\":1,\"long_desc_seq_id_start\":7,\"long_desc_seq_id_end\":7}}");
        assertEquals("3 11", shownAmong(false, 3, 5, 7, 11, 15));
        assertEquals("", shownAmong(true, 3, 11));
    }

    @Test
    public void optimizationCountsFromTheFirstChapterReadEvenForPaidReading() {
        store("{\"chapter_end_optimization\":{\"status\":1,\"chapter_type\":1,\"index\":[{\"min\":3,\"interval\":5}]}}");
        cache.resetFirstChapter();
        assertEquals("22 27 13", shownAmong(true, 20, 22, 27, 21, 13, 16));
    }

    @Test
    public void optimizationShowsNoChapterBeforeItsFirstPointEitherWay() {
        store("{\"chapter_end_optimization\":{\"status\":1,\"chapter_type\":1,\"index\":[{\"min\":8,\"interval\":3}]}}");
        cache.resetFirstChapter();
        assertEquals("27 30 13", shownAmong(true, 20, 21, 24, 27, 30, 19, 16, 13));
    }

    private void store(String readConfig) {
        ReadConfigManager.saveReadConfig(BOOK, new Gson().fromJson(readConfig, ReadConfigBean.class));
    }

    private String shownAmong(boolean payReading, int... seqs) {
        StringBuilder shown = new StringBuilder();
        for (int seq : seqs) {
            if (cache.shouldShowOldRecommend(BOOK, seq, 10100 + seq, payReading)) {
                shown.append(shown.length() > 0 ? " " : "").append(seq);
            }
        }
        return shown.toString();
    }
}
