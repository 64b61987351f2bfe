package com.zennora.reader.localBook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.tianman.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A TXT file imported from the device, opened in the local reader as the bookshelf's import opens
 * it: the file is split into its chapters, laid out into pages that a tap turns, and the book
 * opens again on the page that was read last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalTxtReadBookActivityTest {

    private static final String BODY = "夜色渐深，他沿着河岸慢慢走着，风吹过芦苇，发出沙沙的声响，远处的灯火一盏接一盏地亮了起来。";
    private static final List<String> TITLES = Arrays.asList("第一章 起程", "第二章 渡口", "第三章 归来");

    private File book;

    @Before
    public void setUp() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local_books");
        dir.mkdirs();
        book = new File(dir, "river.txt");
        // A GBK file, as most Chinese TXT books are; each chapter starts with its title line.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(book), "GBK")) {
            for (String title : TITLES) {
                out.write(title + "\n");
                for (int i = 0; i < 80; i++) {
                    out.write(BODY + "\n");
                }
            }
        }
    }

    @Test
    public void txtIsSplitIntoChaptersTurnedPageByPageAndReopenedWhereItWasLeft() throws Exception {
        ActivityController<LocalTxtReadBookActivity> reader = open();
        int bookId = Math.abs(book.getAbsolutePath().hashCode());
        BookShelfModel shelved = BookShelfDao.getInstance().getBook(bookId);
        assertNotNull(shelved);
        assertEquals(1, shelved.is_local_book);
        List<String> names = new ArrayList<>();
        for (BookChapterModel chapter : BookRepository.getInstance().getChapterList(bookId)) {
            names.add(chapter.name);
        }
        assertEquals(TITLES, names);
        SeekBar chapters = reader.get().findViewById(R.id.local_read_chapter_seek_bar);
        assertEquals(0, chapters.getProgress());
        assertEquals(2, chapters.getMax());

        View page = reader.get().findViewById(R.id.local_read_view);
        Bitmap first = text(page);
        tap(page, page.getWidth() - 10, page.getHeight() / 2f);
        settle();
        Bitmap second = text(page);
        assertFalse(first.sameAs(second));
        BookReadStatusModel status = BookRepository.getInstance().getReadStatusOrDefault(bookId, true);
        assertEquals(1, status.chapter_id);
        assertTrue(status.chapter_offset > 0);
        reader.pause().stop().destroy();

        ActivityController<LocalTxtReadBookActivity> again = open();
        assertTrue(second.sameAs(text(again.get().findViewById(R.id.local_read_view))));
    }

    /** Opens the file as BookshelfFragment.openLocalTxt does once it has copied it. */
    private ActivityController<LocalTxtReadBookActivity> open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalTxtReadBookActivity.class);
        intent.putExtra("open_local_book_resources", book.getAbsolutePath());
        intent.putExtra("from_source", 0);
        ActivityController<LocalTxtReadBookActivity> controller = Robolectric.buildActivity(LocalTxtReadBookActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** The page's text block: the middle half of what the page view shows, without its header and footer. */
    private static Bitmap text(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Bitmap.createBitmap(bitmap, 0, view.getHeight() / 4, view.getWidth(), view.getHeight() / 2);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the main looper and the app's pool run until both have nothing left to do. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) WKRApplication.getInstance().getThreadPool();
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
