package com.zennora.reader.start;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.CommentDialog;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.engine.pageadapter.ReadBookAdapter;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Reader parts that only the reader's settings or its pages start: the vertical scroll mode's page
 * list, and a reader's comment opened from the book's comment page (book 103 has one after its
 * second chapter).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    @Test
    public void verticalScrollModeListsTheChapterAndItsMenuOpensTheNext() throws Exception {
        ReaderConfig2.getInstance().setReadBookVerticalScrollSwitch(1);
        IntentUtil.startReader(app, 101, 10102, 0);
        ReadBookActivity activity = open(started()).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coordinator_layout).getVisibility());

        RecyclerView list = activity.findViewById(R.id.recyclerViewWap);
        ReadBookAdapter adapter = awaitChapter(list, 10102);
        PageItem first = adapter.getPage(0);
        assertTrue(first.content, first.content.contains("这座桥比镇子还要老"));
        // Every page of the chapter, then the chapter menu.
        int pages = adapter.getPageList().getPages().size();
        assertTrue(pages > 1);
        assertEquals(pages + 1, adapter.getItemCount());

        list.scrollToPosition(pages);
        AppHost.settle();
        RecyclerView.ViewHolder menu = list.findViewHolderForAdapterPosition(pages);
        assertNotNull(menu);
        menu.itemView.findViewById(R.id.wap_bottom_menu_next_chapter).performClick();
        assertTrue(awaitChapter(list, 10103).getPage(0).content.contains("第九天"));
    }

    @Test
    public void aCommentOnTheCommentPageOpensOnItsOwn() throws Exception {
        assertEquals(0, BookService.getInstance().addComment(103, 5, "钟停的那一刻我也屏住了呼吸").getCode());
        IntentUtil.startReader(app, 103, 10302, 0);
        ReadBookActivity activity = open(started()).get();
        View readView = activity.findViewById(R.id.readView);

        // Turned to the chapter's comment page, which shows the comment once it has arrived.
        int commentY = -1;
        for (int i = 0; i < 500 && commentY < 0; i++) {
            AppHost.settle();
            PageItem page = activity.getPageLoader() == null ? null : activity.getPageLoader().getCurrentPage();
            if (page != null && page.getChapterId() == 10302 && page.pageType != 10 && !page.isSpecialPageState()) {
                tap(activity, 0.9f, 0.5f);
            } else if (page != null && page.pageType == 10) {
                for (int y = 0; y < readView.getHeight() && commentY < 0; y++) {
                    if (page.getCommentIndexAt(readView.getWidth() / 2f, y) == 0) {
                        commentY = y + 2;
                    }
                }
            }
            Thread.sleep(20);
        }
        assertTrue("no comment drawn", commentY >= 0);

        tap(activity, 0.5f, (float) commentY / readView.getHeight());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog && dialog.isShowing());
        assertEquals("钟停的那一刻我也屏住了呼吸", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }
}
