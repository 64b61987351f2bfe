package com.zennora.reader.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.localBook.LocalTxtReadBookActivity;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.UriPathResolver;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A TXT file imported on the bookshelf (更多, 导入本地书): split at its chapter titles, turned page by
 * page and on into the next chapter, and opened again from the shelf on the page it was left on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalTxtTest extends AppTest {

    @Test
    public void anImportedTxtIsSplitIntoChaptersTurnedAndReopenedWhereItWasLeft() throws Exception {
        // A GBK file, as most Chinese TXT books are; each chapter starts with its title line.
        File picked = new File(app.getCacheDir(), "river.txt");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(picked), "GBK")) {
            for (String title : new String[]{"第一章 起程", "第二章 渡口", "第三章 归来"}) {
                out.write(title + "\n");
                for (int i = 0; i < 12; i++) {
                    out.write(i + "、夜色渐深，他沿着河岸慢慢走着，风吹过芦苇，远处的灯火一盏接一盏地亮了起来。\n");
                }
            }
        }
        Activity shelf = launch("wkwfreader://app/go/bookshelf").get();
        tap(shelf, "更多");
        tap(shelf, "导入本地书");
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(shelf).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppHost.settle();
        Activity reader = follow(shelf);
        assertTrue(reader instanceof LocalTxtReadBookActivity);
        String path = UriPathResolver.getPath(reader, Uri.parse(reader.getIntent().getStringExtra("open_local_book_resources")));
        int bookId = Math.abs(path.hashCode());

        // The menu's 目录 lists the chapters the file was split into.
        View page = reader.findViewById(R.id.local_read_view);
        tap(page);
        tap(reader, "目录");
        Activity catalogue = follow(reader);
        assertEquals(Arrays.asList("目录", "第一章 起程", "第二章 渡口", "第三章 归来"), texts(catalogue));
        back(catalogue);
        tap(page);

        // A tap on the page's right edge turns the page, and past the chapter's last one into the next.
        Bitmap first = text(page);
        turn(page);
        assertFalse(first.sameAs(text(page)));
        BookReadStatusModel read = BookRepository.getInstance().getReadStatusOrDefault(bookId, true);
        assertEquals(1, read.chapter_id);
        assertTrue(read.chapter_offset > 0);
        for (int turns = 0; turns < 20 && readChapter(bookId) == 1; turns++) {
            turn(page);
        }
        assertEquals(2, readChapter(bookId));
        tap(page);
        tap(reader, "下一章");
        assertEquals(3, readChapter(bookId));
        shot(reader, "local-txt-next-chapter");
        tap(page);
        turn(page);
        Bitmap left = text(page);
        shot(reader, "local-txt-left");
        back(reader);

        // The shelf lists the book; opened from there (the storage permission granted), it shows
        // the page it was left on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(shelf, "river.txt");
        Activity again = follow(shelf);
        assertTrue(again instanceof LocalTxtReadBookActivity);
        shot(again, "local-txt-reopened");
        assertTrue(left.sameAs(text(again.findViewById(R.id.local_read_view))));
    }

    /** The chapter (its place in the book) the reader keeps as read last. */
    private static int readChapter(int bookId) {
        return BookRepository.getInstance().getReadStatusOrDefault(bookId, true).chapter_id;
    }

    /** A tap on the page's right edge, which turns to the next page. */
    private static void turn(View page) throws Exception {
        long now = SystemClock.uptimeMillis();
        float x = page.getWidth() - 10;
        float y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
    }

    /** The page's text block: the middle half of what the page view shows, without its header and footer. */
    private static Bitmap text(View page) {
        return Bitmap.createBitmap(drawn(page), 0, page.getHeight() / 4, page.getWidth(), page.getHeight() / 2);
    }
}
