package com.zennora.reader.localBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;

import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.engine.TextLine;
import com.zennora.reader.localBook.render.ChapterLayout;
import com.zennora.reader.localBook.render.LocalBookPager;
import com.zennora.reader.localBook.render.PageRenderer;
import com.zennora.reader.mvp.presenter.ChapterDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A TXT file on the device read as a local book: the reader's page view hosts the pager, which
 * splits the file into chapters, lays a chapter out into pages and keeps the reading position.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookPagerTest {

    private static final String BODY = "夜色渐深，他沿着河岸慢慢走着，风吹过芦苇，发出沙沙的声响，远处的灯火一盏接一盏地亮了起来。";

    private File book;

    @Before
    public void setUp() throws Exception {
        if (StoragePaths.getCacheWorkDir() == null) {
            StoragePaths.initWorkDirs(false);
        }
        book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "river.txt");
        // A GBK file, as most Chinese TXT books are; each chapter starts with its title line.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(book), "GBK")) {
            String[] titles = {"第一章 起程", "第二章 渡口", "第三章 归来"};
            for (String title : titles) {
                out.write(title + "\n");
                for (int i = 0; i < 80; i++) {
                    out.write(BODY + "\n");
                }
            }
        }
    }

    @Test
    public void txtIsSplitIntoChaptersAndPagesAndThePositionIsKept() throws Exception {
        HostView view = new HostView();
        LocalBookPager pager = new LocalBookPager(book.getAbsolutePath(), view, null);
        pager.openBook(0, 0, false);
        awaitChapter(pager);

        assertEquals(3, ChapterDataManager.getInstance().getMaxSeqId(pager.getBookId()));
        ChapterLayout chapter = pager.getCurrentChapterLayout();
        assertEquals("第一章 起程", chapter.getChapterName());
        assertTrue(chapter.getPageCount() > 1);
        PageRenderer first = chapter.getPages().get(0);
        assertTrue(first.lines.get(0).isTitle);
        // The GBK bytes came back as the same text.
        StringBuilder text = new StringBuilder();
        for (TextLine line : first.lines) {
            text.append(line.text);
        }
        assertTrue(text.toString().contains("夜色渐深，他沿着河岸"));

        pager.goToNextPage();
        idle();
        assertEquals(2, pager.getCurrentSegment().curPage);
        int offset = pager.getCurrentSegment().chapterId;
        pager.onPageTurned();
        Thread.sleep(300);

        // Opening the book again lands on the page that was read last.
        LocalBookPager reopened = new LocalBookPager(book.getAbsolutePath(), new HostView(), null);
        reopened.openBook(0, 0, false);
        awaitChapter(reopened);
        assertEquals(1, reopened.getCurrentChapterLayout().getSeqId());
        assertEquals(2, reopened.getCurrentSegment().curPage);
        assertEquals(offset, reopened.getCurrentSegment().chapterId);
    }

    private static void awaitChapter(LocalBookPager pager) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            ChapterLayout layout = pager.getCurrentChapterLayout();
            if (layout != null && layout.chapterId > 0 && pager.getCurrentSegment() != null
                    && pager.getCurrentSegment().getStatus() != 0) {
                idle();
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the chapter was not laid out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reader screen's part: two page bitmaps and the page's status calls. */
    private static class HostView implements LocalBookPager.PageView {
        private final Canvas shown = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        private final Canvas animation = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

        @Override
        public Canvas getShownCanvas() {
            return shown;
        }

        @Override
        public Canvas getAnimationCanvas() {
            return animation;
        }

        @Override
        public int getPageWidth() {
            return 1080;
        }

        @Override
        public int getPageHeight() {
            return 1920;
        }

        @Override
        public void invalidateView() {
        }

        @Override
        public void invalidateRect(int start, Rect rect) {
        }

        @Override
        public void updateProgress(int total, int current) {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void updatePageProgress(int current, int total) {
        }

        @Override
        public boolean isNotchFillEnabled() {
            return false;
        }

        @Override
        public void onCornerFillColorChanged(int background) {
        }

        @Override
        public void setPageAnimating(boolean animated) {
        }

        @Override
        public String getPageCode() {
            return "wkr25";
        }

        @Override
        public String getExtSourceId() {
            return null;
        }
    }
}
