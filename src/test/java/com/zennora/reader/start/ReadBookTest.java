package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;

import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 2 from the start: a store book opened from its detail page turns its pages both ways and
 * across chapters, and opens again where it was left; and job 16's single chapter: a locked one
 * is refused with a zero balance and opens once bought with a paid balance. With the backend
 * stand-in: book 101 has free chapters only, book 102 a free one and a locked one.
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

        // Past the chapter's last page the next chapter opens; a tap on the left turns back, to
        // the last page of the chapter before.
        tap(read, 0.9f, 0.5f);
        assertEquals(0, awaitPage(read, 10102).chapter_offset);
        assertEquals("第2章 石桥", title(read));
        tap(read, 0.1f, 0.5f);
        assertEquals(last.chapter_offset, awaitPage(read, 10101).chapter_offset);

        // Left without shelving it, the book opens again at that page.
        back(read);
        tap(read, "关闭");
        assertTrue(read.isFinishing());
        ReadBookActivity reopened = startReading(detail, 10101);
        assertEquals(last.chapter_offset, kept(reopened).chapter_offset);
        assertEquals(last.last_chapter_inner_index, kept(reopened).last_chapter_inner_index);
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

    @Test
    public void lockedChapterShowsTheBuyPageAndOpensOnceBoughtWithAPaidBalance() throws Exception {
        ReadBookActivity activity = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=102").get()), 10201);
        for (int i = 0; i < 5 && kept(activity).chapter_id == 10201; i++) {
            tap(activity, 0.9f, 0.5f);
        }
        awaitPage(activity, 10202);
        // The locked chapter's page shows its opening with the buy panel under it.
        assertNotNull(buyButton(activity));
        shot(activity, "reader-locked-chapter");

        // The balance is 0: the purchase is refused and the charge page opens.
        tapBuyButton(activity);
        Intent charge = null;
        for (int i = 0; i < 200 && charge == null; i++) {
            AppHost.settle();
            charge = started();
        }
        assertNotNull(charge);
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertNotNull(buyButton(activity));

        // The test pays an order as its payment channel would; the purchase then goes through.
        assertEquals(0, AccountService.getInstance().charge("10001", 1.0, false, 0, 6, "", "", 102, 0, 0, 0, "", 0, 0, 0, 0L).getCode());
        server.markOrderPaid(server.getOrderCodes().iterator().next());
        tapBuyButton(activity);
        awaitPage(activity, 10202);
        for (int i = 0; i < 100 && buyButton(activity) != null; i++) {
            awaitPage(activity, 10202);
        }
        assertNull(buyButton(activity));
        assertEquals("第2章 夏", title(activity));
    }
}
