package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 2 from the start: a store book opened from its detail page turns its pages both ways and
 * across chapters, and opens again where it was left (job 4: left at night, its 日间 is unmasked);
 * and job 16's single chapter: a locked one offers the batch panel, is refused with a zero
 * balance and, with auto-buy on, is bought as it opens with a paid balance. With the backend
 * stand-in: book 101 has free chapters only, book 102 a free one and a locked one, book 103 a
 * recommendation after its first chapter.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookTest extends AppTest {

    @Test
    public void aStoreBookTurnsPagesBothWaysAndAcrossChaptersAndReopensWhereItWasLeft() throws Exception {
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=101").get());
        ReadBookActivity read = startReading(detail, 10101);
        PageItem first = read.getPageLoader().getCurrentPage();
        assertEquals(1, first.pageCount);
        assertTrue(first.content, first.content.contains("天还没亮"));

        tap(read, 0.9f, 0.5f);
        PageItem last = read.getPageLoader().getCurrentPage();
        assertEquals(10101, last.getChapterId());
        assertEquals(last.contentOffset, last.pageCount);
        assertTrue(last.content, last.content.contains("这条路最后通向那里"));
        // The book has no ad config: its chapter's last page carries no ad.
        assertNull(last.getAdPresenter());

        // Past the chapter's last page the next chapter opens; a tap on the left turns back, to
        // the last page of the chapter before.
        tap(read, 0.9f, 0.5f);
        assertTrue(awaitPage(read, 10102).content.contains("这座桥比镇子还要老"));
        tap(read, 0.1f, 0.5f);
        assertEquals(last.startIndex, awaitPage(read, 10101).startIndex);

        // Left in night mode without shelving it, the book opens again at that page; its 日间
        // shows the day page as it is drawn, with no mask over the window.
        tap(read, 0.5f, 0.5f);
        tap(read, "夜间");
        back(read);
        tap(read, "关闭");
        assertTrue(read.isFinishing());
        ReadBookActivity again = startReading(detail, 10101);
        PageItem reopened = awaitPage(again, 10101);
        assertEquals(last.pageCount, reopened.pageCount);
        assertTrue(reopened.content, reopened.content.contains("这条路最后通向那里"));
        tap(again, 0.5f, 0.5f);
        tap(again, "日间");
        tap(again, 0.5f, 0.5f);
        View page = again.findViewById(R.id.readView);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        assertEquals(Integer.toHexString(drawn(page).getPixel(page.getWidth() - 4, page.getHeight() / 2)),
                Integer.toHexString(drawn(again.getWindow().getDecorView()).getPixel(at[0] + page.getWidth() - 4, at[1] + page.getHeight() / 2)));
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theRoomAfterAChaptersTextShowsTheChapterEndsRecommendation() throws Exception {
        ReadBookActivity read = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=103").get()), 10301);
        tap(read, 0.5f, 0.5f);
        tap(read, "A+");
        tap(read, "A+");
        tap(read, 0.5f, 0.5f);
        // At 22 the first chapter's text fills its first page but leaves less than the chapter
        // end's recommendation needs: the second page is the recommendation's, and shows it.
        tap(read, 0.9f, 0.5f);
        shot(read, "reader-chapter-end-page");
        View readView = read.findViewById(R.id.readView);
        Bitmap page = drawn(readView);
        int drawn = 0;
        for (int y = page.getHeight() / 10; y < page.getHeight() * 3 / 4; y += 4) {
            for (int x = 0; x < page.getWidth(); x += 4) {
                drawn += page.getPixel(x, y) != page.getPixel(0, y) ? 1 : 0;
            }
        }
        assertTrue("page 2 is blank", drawn > 100);
    }

    /** Taps the locked page's buy button (or its 批量购买), found where the page says it is. */
    private static void tapBuyButton(ReadBookActivity activity, PageItem page, boolean batch) {
        View readView = activity.findViewById(R.id.readView);
        float x = readView.getWidth() / 2f;
        for (int y = 0; y < readView.getHeight(); y++) {
            if (batch ? page.isBottomLayoutTapped(x, y) : page.isBottomLayoutTouched(x, y)) {
                tap(activity, 0.5f, (y + 2f) / readView.getHeight());
                return;
            }
        }
        throw new AssertionError("no buy button on the page");
    }

    @Test
    public void lockedChapterShowsTheBuyPageAndOpensOnceBoughtWithAPaidBalance() throws Exception {
        ReadBookActivity activity = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=102").get()), 10201);
        for (int i = 0; i < 5 && activity.getPageLoader().getCurrentPage().getChapterId() == 10201; i++) {
            tap(activity, 0.9f, 0.5f);
        }
        awaitPage(activity, 10202);
        PageItem locked = activity.getPageLoader().getCurrentPage();
        assertTrue(locked.isLocked());
        assertTrue(locked.content, locked.content.contains("亲爱的伊尔莎"));
        assertFalse(locked.content, locked.content.contains("带个篮子来"));
        // 批量购买 shows the book's batch panel from this chapter over the page, as the
        // catalogue's 仅下载 does; back closes it.
        tapBuyButton(activity, locked, true);
        AppHost.settle();
        assertNull(started());
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.contains("批量订阅") && shown.contains("从第2章 夏开始"));
        back(activity);
        assertFalse(texts(activity).contains("批量订阅"));

        // The balance is 0: the purchase is refused and the charge page opens.
        tapBuyButton(activity, locked, false);
        Intent charge = null;
        for (int i = 0; i < 200 && charge == null; i++) {
            AppHost.settle();
            charge = started();
        }
        assertNotNull(charge);
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertTrue(activity.getPageLoader().getCurrentPage().isLocked());

        // The test pays an order as its payment channel would. With auto-buy on (the menu's more,
        // its icon), the chapter is bought as it opens again: the purchase goes through.
        assertEquals(0, AccountService.getInstance().charge("10001", 1.0, false, 0, 6, "", "", 102, 0, 0, 0, "", 0, 0, 0, 0L).getCode());
        server.markOrderPaid(server.getOrderCodes().iterator().next());
        tap(activity, 0.5f, 0.5f);
        tap(activity.findViewById(R.id.action_add_more));
        tap(activity, "自动购买下一章");
        tap(activity, "上一章");
        awaitPage(activity, 10201);
        tap(activity, "下一章");
        PageItem bought = awaitPage(activity, 10202);
        for (int i = 0; i < 100 && bought.isLocked(); i++) {
            bought = awaitPage(activity, 10202);
        }
        assertFalse(bought.isLocked());
        assertTrue(bought.content, bought.content.contains("带个篮子来"));
    }
}
