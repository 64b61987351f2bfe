package com.zennora.reader.start;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.server.BackendServer;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader of a store book, started as the app starts it (the /go/read route's intent), with the
 * backend stand-in: books 101 and 103 have free chapters only, book 102 a free one and a locked one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookTest {

    private WKRApplication app;
    private BackendServer server;
    private ActivityController<ReadBookActivity> reader;

    @Before
    public void setUp() throws Exception {
        app = (WKRApplication) RuntimeEnvironment.getApplication();
        server = AppHost.startBackend();
        AppHost.registerRoutes(app);
    }

    @After
    public void tearDown() {
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts the reader through the app's route and waits for the page of the chapter. */
    private ActivityController<ReadBookActivity> open(Intent routed, int chapterId) throws Exception {
        reader = Robolectric.buildActivity(ReadBookActivity.class, routed).setup();
        awaitPage(reader.get(), chapterId);
        return reader;
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the reader shows a page of the chapter other than its loading or error page. */
    private static PageItem awaitPage(ReadBookActivity activity, int chapterId) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppHost.settle();
            PageItem page = activity.getPageLoader() == null ? null : activity.getPageLoader().getCurrentPage();
            if (page != null && page.getChapterId() == chapterId && !page.isSpecialPageState()) {
                return page;
            }
            Thread.sleep(20);
        }
        PageItem page = activity.getPageLoader().getCurrentPage();
        throw new AssertionError("chapter " + chapterId + " not shown; page " + (page == null ? null : page.getChapterId() + " type " + page.pageType));
    }

    /** A tap on the page at the given share of its width and height. */
    private static void tap(ReadBookActivity activity, float xShare, float yShare) {
        View readView = activity.findViewById(R.id.readView);
        float x = readView.getWidth() * xShare;
        float y = readView.getHeight() * yShare;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        readView.dispatchTouchEvent(down);
        readView.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        controller.pause().stop().destroy();
        reader = null;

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
