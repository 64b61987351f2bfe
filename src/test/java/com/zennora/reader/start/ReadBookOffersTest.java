package com.zennora.reader.start;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.zennora.reader.dialog2.ReaderBackDialog;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the store reader offers beside the text, with the backend stand-in: page ads as a book's
 * read config sets them (book 103 reads with ads and asks for a full-page ad, style 4, after each
 * chapter; book 101 has no ad config), and other books when a book on the shelf is left.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookOffersTest extends AppTest {

    /** Opens the book at the chapter through the app's route and answers the chapter's pages. */
    private List<PageItem> chapterPages(int bookId, int chapterId) throws Exception {
        closeReader();
        IntentUtil.startReader(app, bookId, chapterId, 0);
        return open(started(), chapterId).get().getPageLoader().getCurrentChapter3().getPages();
    }

    @Test
    public void aChapterEndsWithThePageAdItsBooksConfigAsksFor() throws Exception {
        List<PageItem> pages = chapterPages(103, 10301);
        assertTrue(pages.get(pages.size() - 1).getAdPresenter() instanceof PageSingleAd);
        for (PageItem page : pages.subList(0, pages.size() - 1)) {
            assertNull(page.getAdPresenter());
        }

        for (PageItem page : chapterPages(101, 10101)) {
            assertNull(page.getAdPresenter());
        }
    }

    @Test
    public void leavingABookOnTheShelfOffersTheOthersOnce() throws Exception {
        PickupPresenter.getInstance().addToBookshelf(102, false, "test", null, null, false);
        AppHost.settle();
        chapterPages(102, 10201);
        AppHost.settle();

        reader.get().onBackPressed();
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReaderBackDialog && dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        assertEquals(7, list.getAdapter().getItemCount());
        assertFalse(PickupPresenter.getInstance().isOnShelf(101));
        list.getChildAt(0).findViewById(R.id.tv_add_shelf_text).performClick();
        AppHost.settle();
        assertTrue(PickupPresenter.getInstance().isOnShelf(101));

        dialog.findViewById(R.id.tv_quit).performClick();
        assertTrue(reader.get().isFinishing());
    }
}
