package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.VipActivity;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start: a store book opened from its detail page turns its pages both ways and
 * across chapters, and opens again where it was left (left at night, its 日间 is unmasked);
 * and a single chapter's purchase: a locked one offers the batch panel, is refused with a zero
 * balance and, with auto-buy on, is bought as it opens with a paid balance (and reminds of VIP,
 * once a period). With the backend stand-in: book 101 has free chapters only, book 102 a free one
 * and a locked one, book 103 a recommendation after its first chapter.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookTest extends AppTest {

    @Test
    public void aStoreBookTurnsPagesBothWaysAndAcrossChaptersAndReopensWhereItWasLeft() throws Exception {
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=101").get());
        ReadBookActivity read = startReading(detail, 10101);
        assertEquals("第1章 最后的灯笼", title(read));
        BookReadStatusModel first = kept(read);
        assertEquals(1, first.last_chapter_inner_index);
        assertEquals(0, first.chapter_offset);

        tap(read, 0.9f, 0.5f);
        BookReadStatusModel last = kept(read);
        assertEquals(10101, last.chapter_id);
        assertEquals(last.last_chapter_page_count, last.last_chapter_inner_index);
        assertTrue(last.chapter_offset > 0);

        // Past the chapter's last page (a tap on the right below its recommended book) the next
        // chapter opens; a tap on the left turns back, to the last page of the chapter before.
        tap(read, 0.9f, 0.9f);
        assertEquals(0, awaitPage(read, 10102).chapter_offset);
        assertEquals("第2章 石桥", title(read));
        tap(read, 0.1f, 0.5f);
        assertEquals(last.chapter_offset, awaitPage(read, 10101).chapter_offset);

        // Left in night mode without shelving it, the book opens again at that page; its 日间
        // shows the day page as it is drawn, with no mask over the window. The menu opens from the
        // page's middle below the recommended book.
        tap(read, 0.5f, 0.9f);
        tap(read, "夜间");
        back(read);
        tap(read, "关闭");
        assertTrue(read.isFinishing());
        ReadBookActivity again = startReading(detail, 10101);
        assertEquals(last.chapter_offset, kept(again).chapter_offset);
        assertEquals(last.last_chapter_inner_index, kept(again).last_chapter_inner_index);
        tap(again, 0.5f, 0.9f);
        tap(again, "日间");
        tap(again, 0.5f, 0.9f);
        View page = again.findViewById(R.id.readView);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        assertEquals(Integer.toHexString(drawn(again).getPixel(page.getWidth() - 4, page.getHeight() / 2)),
                Integer.toHexString(drawn(again.getWindow().getDecorView()).getPixel(at[0] + page.getWidth() - 4, at[1] + page.getHeight() / 2)));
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
        assertTrue("page 2 is blank", drawnPoints(drawn(read)) > 100);
        // A chapter the data names no book for recommends another book all the same: book 105's first
        // chapter leaves its second page to the recommendation at 22 too.
        ReadBookActivity other = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=105").get()), 10501);
        tap(other, 0.9f, 0.5f);
        assertEquals(2, awaitPage(other, 10501).last_chapter_inner_index);
        shot(other, "reader-chapter-end-other-book");
        assertTrue("105's page 2 is blank", drawnPoints(drawn(other)) > 100);
    }

    /** The points that differ from the row's first one, every fourth across the page's middle. */
    private static int drawnPoints(Bitmap page) {
        int drawn = 0;
        for (int y = page.getHeight() / 10; y < page.getHeight() * 3 / 4; y += 4) {
            for (int x = 0; x < page.getWidth(); x += 4) {
                drawn += page.getPixel(x, y) != page.getPixel(0, y) ? 1 : 0;
            }
        }
        return drawn;
    }

    /**
     * The locked page's 购买本章 button, found where the page draws it: the tallest bar of one
     * colour across the page's left part ({top, bottom}), or null.
     */
    private static int[] buyButton(ReadBookActivity activity) {
        int[] button = null;
        for (int[] bar : bars(drawn(activity), 0.2f, 0.3f)) {
            if (bar[1] - bar[0] > 10 && (button == null || bar[1] - bar[0] > button[1] - button[0])) {
                button = bar;
            }
        }
        return button;
    }

    /** Taps the locked page's buy button. */
    private static void tapBuyButton(ReadBookActivity activity) {
        int[] button = buyButton(activity);
        assertNotNull("no buy button on the page", button);
        tap(activity, 0.5f, (button[0] + button[1]) / 2f / activity.findViewById(R.id.readView).getHeight());
    }

    /**
     * Taps the locked page's 批量购买: the framed button under the buy button, as tall as it, whose
     * frame's top edge is the next bar the page draws below it.
     */
    private static void tapBatchButton(ReadBookActivity activity) {
        int[] button = buyButton(activity);
        assertNotNull("no buy button on the page", button);
        for (int[] bar : bars(drawn(activity), 0.2f, 0.3f)) {
            if (bar[0] > button[1] + 2) {
                tap(activity, 0.5f, (bar[0] + (button[1] - button[0]) / 2f) / activity.findViewById(R.id.readView).getHeight());
                return;
            }
        }
        throw new AssertionError("no 批量购买 under the buy button");
    }

    @Test
    public void lockedChapterShowsTheBuyPageAndOpensOnceBoughtWithAPaidBalance() throws Exception {
        ReadBookActivity activity = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=102").get()), 10201);
        // Each turn is waited for, so that none goes past the locked page; the taps go below the
        // chapter end's recommended book, which takes its own.
        for (int i = 0; i < 5 && kept(activity).chapter_id == 10201; i++) {
            tap(activity, 0.9f, 0.9f);
            AppHost.settle();
        }
        awaitPage(activity, 10202);
        // The locked chapter's page shows its opening with the buy panel under it.
        assertNotNull(buyButton(activity));
        shot(activity, "reader-locked-chapter");
        // 批量购买 shows the book's batch panel from this chapter over the page, as the
        // catalogue's 仅下载 does; back closes it.
        tapBatchButton(activity);
        AppHost.settle();
        assertNull(started());
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.contains("批量订阅") && shown.contains("从第2章 夏开始"));
        back(activity);
        assertFalse(texts(activity).contains("批量订阅"));

        // With auto-buy on (the menu's more, its icon) and a balance of 0, the chapter opens again
        // locked: its 购买本章 is refused and the charge page opens.
        tap(activity, 0.5f, 0.5f);
        tap(activity.findViewById(R.id.action_add_more));
        tap(activity, "自动购买下一章");
        tap(activity, "上一章");
        awaitPage(activity, 10201);
        tap(activity, "下一章");
        awaitPage(activity, 10202);
        tap(activity, 0.5f, 0.5f);
        shot(activity, "reader-autobuy-locked");
        tapBuyButton(activity);
        Intent charge = null;
        for (int i = 0; i < 200 && charge == null; i++) {
            AppHost.settle();
            charge = started();
        }
        assertNotNull(charge);
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertNotNull(buyButton(activity));

        // The test pays an order as its payment channel would. With auto-buy on, the chapter is
        // bought as it opens again: the purchase goes through.
        assertEquals(0, AccountService.getInstance().charge("10001", 1.0, false, 0, 6, "", "", 102, 0, 0, 0, "", 0, 0, 0, 0L).getCode());
        server.markOrderPaid(server.getOrderCodes().iterator().next());
        tap(activity, 0.5f, 0.5f);
        tap(activity, "上一章");
        awaitPage(activity, 10201);
        tap(activity, "下一章");
        awaitPage(activity, 10202);
        for (int i = 0; i < 100 && buyButton(activity) != null; i++) {
            awaitPage(activity, 10202);
        }
        assertNull(buyButton(activity));
        assertEquals("第2章 夏", title(activity));

        // A VIP chapter bought with coins reminds of VIP (once a period, as the config says); its
        // 去开通 opens the VIP page. A VIP chapter read again in the period shows nothing.
        shot(activity, "reader-vip-remind");
        assertEquals(Arrays.asList("开通会员", "会员免费读", "取消", "去开通"), texts(activity));
        tap(activity, "去开通");
        assertEquals(VipActivity.class.getName(), started().getComponent().getClassName());
        tap(activity, "上一章");
        awaitPage(activity, 10201);
        tap(activity, "下一章");
        awaitPage(activity, 10202);
        assertFalse(texts(activity).contains("去开通"));
    }
}
