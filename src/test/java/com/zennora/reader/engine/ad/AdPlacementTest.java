package com.zennora.reader.engine.ad;

import com.google.gson.Gson;
import com.zennora.reader.mvp.model.ReadConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Where the reader places its ads, from the chapter's ad settings as the server sends them: the
 * in-chapter page ad every page_interval pages, the chapter-end ad every chapter_interval
 * chapters, and the new-chapter screen ad from start_seq on, every interval chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementTest {

    private final Gson gson = new Gson();

    @Test
    public void pageAdGoesOnEveryIntervalPageOfAChapterWithAUsableSlot() {
        ReadConfigBean.PageAdInfo info = gson.fromJson("{\"ad_style\":1,\"slot_id\":\"12\",\"page_interval\":3}", ReadConfigBean.PageAdInfo.class);
        StringBuilder pages = new StringBuilder();
        for (int page = 1; page <= 7; page++) {
            if (AdBitmapUtil.shouldInsertAd(info, null, page)) {
                pages.append(page);
            }
        }
        assertEquals("36", pages.toString());

        info.slot_id = "abc";
        assertFalse(AdBitmapUtil.shouldInsertAd(info, null, 3));
        ReadConfigBean.PageAdInfo off = gson.fromJson("{\"ad_style\":0,\"slot_id\":\"12\",\"page_interval\":3}", ReadConfigBean.PageAdInfo.class);
        assertFalse(AdBitmapUtil.shouldInsertAd(off, null, 3));
    }

    @Test
    public void chapterEndAdNeedsTheAdOnAndFollowsTheChapterInterval() {
        ReadConfigBean.ChapterAdInfo on = gson.fromJson("{\"has_ad\":1,\"slot_id\":\"7\",\"chapter_interval\":3}", ReadConfigBean.ChapterAdInfo.class);
        assertTrue(AdBitmapUtil.shouldShowChapterEndAd(6, 0, on));
        assertFalse(AdBitmapUtil.shouldShowChapterEndAd(4, 0, on));
        ReadConfigBean.ChapterAdInfo off = gson.fromJson("{\"has_ad\":0,\"slot_id\":\"7\",\"chapter_interval\":3}", ReadConfigBean.ChapterAdInfo.class);
        assertFalse(AdBitmapUtil.shouldShowChapterEndAd(6, 0, off));
    }

    @Test
    public void newChapterScreenAdStartsAtItsChapterAndRepeats() {
        ReadConfigBean.NewChapterAdInfo slot = gson.fromJson(
                "{\"ad_style\":1,\"slot_id\":\"9\",\"start_seq\":5,\"interval\":2,\"insert_type\":1}", ReadConfigBean.NewChapterAdInfo.class);
        assertFalse(AdSlotUtils.shouldShowScreenAd(3, slot));
        assertTrue(AdSlotUtils.shouldShowScreenAd(5, slot));
        assertFalse(AdSlotUtils.shouldShowScreenAd(6, slot));
        assertTrue(AdSlotUtils.shouldShowScreenAd(7, slot));
        assertTrue(AdSlotUtils.isInsertFlow(slot));
        assertFalse(AdSlotUtils.isPreloaded(slot));
    }
}
