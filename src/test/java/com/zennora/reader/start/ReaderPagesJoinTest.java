package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.CommentDialog;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.engine.pageadapter.ReadBookAdapter;
import com.zennora.reader.tianman.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reader parts that only the reader's settings or its pages start, from the start: the scroll
 * mode's page list (job 2), and a reader's comment opened from the book's comment page (job 14 in
 * the reader: book 103 has one after its second chapter).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderPagesJoinTest extends AppTest {

    /** Waits until the scroll list holds the pages of the chapter. */
    private static ReadBookAdapter awaitChapter(RecyclerView list, int chapterId) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppHost.settle();
            ReadBookAdapter adapter = (ReadBookAdapter) list.getAdapter();
            if (adapter.getPageList() != null && adapter.getPageList().getChapterId() == chapterId
                    && !adapter.getPage(0).isSpecialPageState()) {
                return adapter;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("chapter " + chapterId + " not listed");
    }

    @After
    public void pageByPage() {
        ReaderConfig2.getInstance().setReadBookVerticalScrollSwitch(0);
    }

    @Test
    public void theScrollModePickedInTheMenuListsTheChapterAndItsEndOpensTheNextTillAPageModeIsPicked() throws Exception {
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=101").get());
        ReadBookActivity read = startReading(detail, 10101);
        tap(read, 0.5f, 0.5f);
        tap(read, "更多");
        tap(read, "上下滚动");
        // The reader opens again in the mode: its list holds every page of the chapter, then the
        // chapter's menu.
        ReadBookActivity scrolling = (ReadBookActivity) recreated(read);
        RecyclerView list = scrolling.findViewById(R.id.recyclerViewWap);
        ReadBookAdapter adapter = awaitChapter(list, 10101);
        assertTrue(adapter.getPage(0).content.contains("天还没亮"));
        int pages = adapter.getPageList().getPages().size();
        assertTrue(pages > 1);
        assertEquals(pages + 1, adapter.getItemCount());
        // Each row is its page, as tall as the page and no taller.
        assertEquals((int) adapter.getPage(0).getContentHeight(), list.getChildAt(0).getHeight());

        for (int i = 0; i < 8 && !texts(scrolling).contains("下一章"); i++) {
            swipeUp(scrolling);
        }
        tap(scrolling, "下一章");
        assertTrue(awaitChapter(list, 10102).getPage(0).content.contains("这座桥比镇子还要老"));

        // The panel marks the scrolling; 覆盖 opens the reader again page by page, and so it
        // stays once the book is left and opened again.
        tap(list);
        tap(scrolling, "更多");
        assertTrue(scrolling.findViewById(R.id.iv_up_down_scroll).isShown());
        tap(scrolling, "覆盖");
        ReadBookActivity paged = (ReadBookActivity) recreated(read);
        assertTrue(awaitPage(paged, 10102).content.contains("这座桥比镇子还要老"));
        assertFalse(paged.findViewById(R.id.recyclerViewWap).isShown());
        back(paged);
        tap(paged, "关闭");
        ReadBookActivity reopened = startReading(detail, 10102);
        assertTrue(reopened.findViewById(R.id.readView).isShown());
        assertFalse(reopened.findViewById(R.id.recyclerViewWap).isShown());
    }

    @Test
    public void aCommentOnTheCommentPageOpensOnItsOwn() throws Exception {
        ReadBookActivity activity = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=103").get()), 10301);
        View readView = activity.findViewById(R.id.readView);

        // Turned on to the second chapter's comment page, which shows the book's comments, the
        // newest first, once they have arrived.
        int commentY = -1;
        for (int i = 0; i < 500 && commentY < 0; i++) {
            AppHost.settle();
            PageItem page = activity.getPageLoader().getCurrentPage();
            if (page != null && page.pageType != 10 && !page.isSpecialPageState()) {
                tap(activity, 0.9f, 0.5f);
            } else if (page != null && page.pageType == 10) {
                // The middle of the first comment's rows.
                int top = -1;
                int bottom = -1;
                for (int y = 0; y < readView.getHeight(); y++) {
                    if (page.getCommentIndexAt(readView.getWidth() / 2f, y) == 0) {
                        top = top < 0 ? y : top;
                        bottom = y;
                    }
                }
                commentY = top < 0 ? -1 : (top + bottom) / 2;
            }
            Thread.sleep(20);
        }
        assertTrue("no comment drawn", commentY >= 0);
        assertEquals(10302, activity.getPageLoader().getCurrentPage().getChapterId());
        shot(activity, "reader-comment-page");

        tap(activity, 0.5f, (float) commentY / readView.getHeight());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog && dialog.isShowing());
        assertEquals("探长没带伞这个细节太可爱了。", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }
}
