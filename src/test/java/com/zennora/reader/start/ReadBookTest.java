package com.zennora.reader.start;

import android.content.Intent;
import android.view.View;

import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader of a store book, started as the app starts it (the /go/read route's intent), with the
 * backend stand-in: books 101 and 103 have free chapters only, book 102 a free one and a locked one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookTest extends AppTest {

    @Test
    public void storeBookOpensAtItsChapterAndTurnsPages() throws Exception {
        IntentUtil.startReader(app, 101, 10102, 0);
        ReadBookActivity activity = open(started(), 10102).get();

        PageItem first = activity.getPageLoader().getCurrentPage();
        assertEquals(1, first.pageCount);
        assertTrue(first.content, first.content.contains("这座桥比镇子还要老"));
        assertTrue(first.contentOffset > 1);

        tap(activity, 0.9f, 0.5f);
        PageItem second = activity.getPageLoader().getCurrentPage();
        assertEquals(10102, second.getChapterId());
        assertEquals(2, second.pageCount);
        assertTrue(second.startIndex > first.startIndex);

        // Past the chapter's last page the next chapter opens.
        for (int i = second.pageCount; i < second.contentOffset; i++) {
            tap(activity, 0.9f, 0.5f);
        }
        tap(activity, 0.9f, 0.5f);
        assertTrue(awaitPage(activity, 10103).content.contains("第九天"));

        // A tap on the left turns back, to the last page of the chapter before.
        tap(activity, 0.1f, 0.5f);
        PageItem back = awaitPage(activity, 10102);
        assertEquals(back.contentOffset, back.pageCount);
    }

    @Test
    public void progressIsSavedAndTheBookReopensThere() throws Exception {
        IntentUtil.startReader(app, 103, 10302, 0);
        ActivityController<ReadBookActivity> controller = open(started(), 10302);
        tap(controller.get(), 0.9f, 0.5f);
        assertEquals(2, controller.get().getPageLoader().getCurrentPage().pageCount);
        int offset = controller.get().getPageLoader().getCurrentPage().startIndex;
        AppHost.settle();
        closeReader();

        BookReadStatusModel saved = BookRepository.getInstance().getReadStatus(103);
        assertEquals(10302, saved.chapter_id);
        assertEquals(offset, saved.chapter_offset);

        // Opened again without a chapter, as from the shelf, the reader goes back to that page.
        IntentUtil.startReader(app, 103);
        ReadBookActivity reopened = open(started(), 10302).get();
        assertEquals(offset, reopened.getPageLoader().getCurrentPage().startIndex);
        assertEquals(2, reopened.getPageLoader().getCurrentPage().pageCount);
    }

    /** Taps the locked page's buy button, found where the page says it is. */
    private static void tapBuyButton(ReadBookActivity activity, PageItem page) {
        View readView = activity.findViewById(R.id.readView);
        float x = readView.getWidth() / 2f;
        for (int y = 0; y < readView.getHeight(); y++) {
            if (page.isBottomLayoutTouched(x, y)) {
                tap(activity, 0.5f, (y + 2f) / readView.getHeight());
                return;
            }
        }
        throw new AssertionError("no buy button on the page");
    }

    @Test
    public void lockedChapterShowsTheBuyPageAndOpensOnceBoughtWithAPaidBalance() throws Exception {
        IntentUtil.startReader(app, 102, 10202, 0);
        ReadBookActivity activity = open(started(), 10202).get();
        PageItem locked = activity.getPageLoader().getCurrentPage();
        assertTrue(locked.isLocked());
        assertTrue(locked.content, locked.content.contains("亲爱的伊尔莎"));
        assertFalse(locked.content, locked.content.contains("带个篮子来"));

        // The balance is 0: the purchase is refused and the charge page opens.
        tapBuyButton(activity, locked);
        Intent charge = null;
        for (int i = 0; i < 200 && charge == null; i++) {
            AppHost.settle();
            charge = started();
        }
        assertNotNull(charge);
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertTrue(activity.getPageLoader().getCurrentPage().isLocked());

        // The test pays an order as its payment channel would; the purchase then goes through.
        assertEquals(0, AccountService.getInstance().charge("10001", 1.0, false, 0, 6, "", "", 102, 0, 0, 0, "", 0, 0, 0, 0L).getCode());
        server.markOrderPaid(server.getOrderCodes().iterator().next());
        tapBuyButton(activity, locked);
        PageItem bought = awaitPage(activity, 10202);
        for (int i = 0; i < 100 && bought.isLocked(); i++) {
            bought = awaitPage(activity, 10202);
        }
        assertFalse(bought.isLocked());
        assertTrue(bought.content, bought.content.contains("带个篮子来"));
    }
}
