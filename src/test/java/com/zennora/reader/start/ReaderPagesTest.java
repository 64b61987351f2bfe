package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.CommentDialog;
import com.zennora.reader.engine.pageadapter.ReadBookAdapter;
import com.zennora.reader.tianman.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Reader parts that only the reader's settings or its pages start, from the start: the scroll
 * mode's page list, and a reader's comment opened from the book's comment page (book 103 has one
 * after its second chapter).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderPagesTest extends AppTest {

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
        awaitPage(paged, 10102);
        assertEquals("第2章 石桥", title(paged));
        assertFalse(paged.findViewById(R.id.recyclerViewWap).isShown());
        back(paged);
        tap(paged, "关闭");
        ReadBookActivity reopened = startReading(detail, 10102);
        assertTrue(reopened.findViewById(R.id.readView).isShown());
        assertFalse(reopened.findViewById(R.id.recyclerViewWap).isShown());
    }

    /**
     * The lines of writing the page draws above Y: runs of rows, {top, bottom}, with anything
     * other than the page's own colour at its left edge; runs a few rows apart are one line.
     */
    private static List<int[]> lines(Bitmap page, int y) {
        List<int[]> lines = new ArrayList<>();
        int[] line = null;
        for (int row = 0; row < y; row++) {
            boolean ink = false;
            for (int x = 0; !ink && x < page.getWidth(); x++) {
                ink = page.getPixel(x, row) != page.getPixel(1, row);
            }
            if (ink && line != null && row - line[1] <= 4) {
                line[1] = row;
            } else if (ink) {
                line = new int[]{row, row};
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Turns book 103 from its first chapter on past the second's last page, to its comment page,
     * and waits for the comments to be drawn; returns the 查看全部评论 button under them.
     */
    static int[] turnToCommentPage(ReadBookActivity read) throws Exception {
        int[] button = null;
        for (int i = 0; i < 20 && button == null; i++) {
            ReaderAdTest.turn(read);
            button = commentsButton(read);
            // Past the last chapter's text, the comments are waited for.
            for (int j = 0; j < 100 && button == null && kept(read).chapter_id == 10302 && ReaderAdTest.pastTheText(read); j++) {
                Thread.sleep(20);
                AppHost.settle();
                button = commentsButton(read);
            }
        }
        assertNotNull("no comments drawn", button);
        // Still the second chapter's page, which keeps the place of its last one.
        assertEquals(10302, kept(read).chapter_id);
        assertEquals(kept(read).chapter_name, title(read));
        return button;
    }

    /**
     * The comment page's 查看全部评论 button, {top, bottom}, found where the page draws its frame:
     * the thin top and bottom edges across the page's middle; null when the page draws none.
     */
    static int[] commentsButton(ReadBookActivity read) {
        List<int[]> edges = bars(drawn(read), 0.32f, 0.38f);
        if (edges.size() < 2) {
            return null;
        }
        int[] top = edges.get(edges.size() - 2);
        int[] bottom = edges.get(edges.size() - 1);
        return top[1] - top[0] > 6 || bottom[1] - bottom[0] > 6 ? null : new int[]{top[0], bottom[1]};
    }

    @Test
    public void aCommentOnTheCommentPageOpensOnItsOwn() throws Exception {
        ReadBookActivity activity = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=103").get()), 10301);
        View readView = activity.findViewById(R.id.readView);

        // Turned on to the second chapter's comment page, which shows the book's comments, the
        // newest first, once they have arrived: a comment a line, the chapter's title above them.
        int[] button = turnToCommentPage(activity);
        List<int[]> lines = lines(drawn(activity), button[0]);
        assertTrue(lines.size() >= 2);
        int commentY = (lines.get(1)[0] + lines.get(1)[1]) / 2;
        shot(activity, "reader-comment-page");

        tap(activity, 0.5f, (float) commentY / readView.getHeight());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog && dialog.isShowing());
        assertEquals("探长没带伞这个细节太可爱了。", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }
}
