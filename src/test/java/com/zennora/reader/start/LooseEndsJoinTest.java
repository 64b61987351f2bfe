package com.zennora.reader.start;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.RewardRankActivity;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.engine.ad.cache.ChapterEndRecommendManager;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parts of the app that had one end missing, driven from the start where they run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LooseEndsJoinTest extends AppTest {

    /**
     * Pages on to the chapter's last page of text, reading the first while the chapter's
     * recommendation loads.
     */
    private static void readToChapterEnd(ReadBookActivity read, int chapterId) throws Exception {
        BookReadStatusModel page = awaitPage(read, chapterId);
        for (int i = 0; i < 100 && !ChapterEndRecommendManager.getInstance().hasBanner(chapterId); i++) {
            AppHost.settle();
        }
        while (page.last_chapter_inner_index < page.last_chapter_page_count) {
            tap(read, 0.9f, 0.5f);
            page = awaitPage(read, chapterId);
        }
    }

    /**
     * The pictures drawn side by side on the page: the most runs, along one row, of a tenth of the
     * page's width or more that differ from the colour at the row's start.
     */
    private static int pictures(ReadBookActivity read) {
        Bitmap page = drawn(read);
        int most = 0;
        for (int y = 0; y < page.getHeight() / 2; y += 4) {
            int runs = 0;
            int length = 0;
            for (int x = 0; x <= page.getWidth(); x++) {
                if (x < page.getWidth() && page.getPixel(x, y) != page.getPixel(page.getWidth() / 60, y)) {
                    length++;
                    continue;
                }
                runs += length >= page.getWidth() / 10 ? 1 : 0;
                length = 0;
            }
            most = Math.max(most, runs);
        }
        return most;
    }

    @Test
    public void chapterEndsRecommendBooksInThePictureStyles() throws Exception {
        BookDetailDao.resetAll();
        BookReadStatusModel unread = new BookReadStatusModel();
        unread.book_id = 106;
        BookShelfDao.getInstance().saveReadStatus(unread);
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=106").get());
        tap(detail, "开始阅读");
        ReadBookActivity read = (ReadBookActivity) follow(detail);
        // The stand-in recommends after the first chapter in style 3 (two pictures), after the
        // second in style 9 (three).
        readToChapterEnd(read, 10601);
        shot(read, "chapter-end-style3");
        assertEquals(2, pictures(read));
        tap(read, 0.9f, 0.5f);
        readToChapterEnd(read, 10602);
        shot(read, "chapter-end-style9");
        assertEquals(3, pictures(read));
    }

    /** Turns pages at the share of the width until the page of the chapter shows. */
    private static void turnTo(ReadBookActivity read, float xShare, int chapterId) throws Exception {
        for (int i = 0; i < 8 && kept(read).chapter_id != chapterId; i++) {
            tap(read, xShare, 0.5f);
            for (int j = 0; j < 10; j++) {
                Thread.sleep(30);
                AppHost.settle();
            }
        }
        assertEquals(chapterId, kept(read).chapter_id);
    }

    @Test
    public void aChapterOfABookReadWithAdsTopsItsPageWithTheSubscriptionTipOnceADay() throws Exception {
        ReadBookActivity read = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=103").get()), 10301);
        turnTo(read, 0.9f, 10302);
        shot(read, "reader-top-tip");
        tap(read, "开通包时订阅，全站书籍畅读不停");
        assertFalse(texts(read).contains("开通包时订阅，全站书籍畅读不停"));
        // Once a day, as the config allows: back at the first chapter, no tip.
        turnTo(read, 0.1f, 10301);
        assertFalse(texts(read).contains("开通包时订阅，全站书籍畅读不停"));
    }

    @Test
    public void theRewardRanksOfABookHoldTheBooksGiftRanksBesideItsFans() throws Exception {
        // The server's switch for the month ranks is on: the tip page's ranks open the rank page.
        Activity reward = follow(launch("wkwfreader://app/go/rewardauthor?book_id=101").get());
        tap(reward, "未上榜");
        Activity ranks = follow(reward);
        assertTrue(ranks instanceof RewardRankActivity);
        // Opened at the book's rank: the books by their gifts, this week's and this month's.
        assertTrue(texts(ranks).containsAll(Arrays.asList("粉丝榜", "作品榜", "周榜", "月榜")));
        assertTrue(find(ranks, "周榜").isSelected());
        // The month's tab shows the month's rank in the week's place.
        tap(ranks, "月榜");
        assertTrue(find(ranks, "月榜").isSelected());
        assertFalse(find(ranks, "周榜").isSelected());
        shot(ranks, "reward-rank-books");
        tap(ranks, "粉丝榜");
        shot(ranks, "reward-rank-fans");
        assertTrue(texts(ranks).containsAll(Arrays.asList("未上榜", "读者10001", "打赏")));
        assertFalse(texts(ranks).contains("周榜"));

        // The fans' rank's 打赏 goes back to the rewarding page, telling it where the reward came from.
        tap(ranks, "打赏");
        assertTrue(ranks.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ranks).getResultCode());
        assertEquals("wkr1010101_tr", shadowOf(ranks).getResultIntent().getStringExtra("wkwfreader.intent.extra.FROM_ITEM_CODE"));
    }
}
