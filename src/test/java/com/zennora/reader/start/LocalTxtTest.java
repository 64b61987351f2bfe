package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A TXT file imported on the bookshelf (更多, 导入本地书) reads on from one chapter into the next:
 * turned past a chapter's last page, and by 下一章.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalTxtTest extends AppTest {

    @Test
    public void importedTxtTurnsFromOneChapterIntoTheNext() throws Exception {
        File picked = new File(app.getCacheDir(), "river.txt");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(picked), "GBK")) {
            for (String title : new String[]{"第一章 起程", "第二章 渡口", "第三章 归来"}) {
                out.write(title + "\n");
                for (int i = 0; i < 6; i++) {
                    out.write("夜色渐深，他沿着河岸慢慢走着，风吹过芦苇，远处的灯火一盏接一盏地亮了起来。\n");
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

        View page = reader.findViewById(R.id.local_read_view);
        for (int turns = 0; turns < 20 && readChapter(reader) == 1; turns++) {
            turn(page);
        }
        assertEquals(2, readChapter(reader));

        tap(page);
        tap(reader, "下一章");
        assertEquals(3, readChapter(reader));
    }

    /** The chapter (its place in the book) the reader keeps as read last. */
    private int readChapter(Activity reader) {
        String path = UriPathResolver.getPath(reader, Uri.parse(reader.getIntent().getStringExtra("open_local_book_resources")));
        return BookRepository.getInstance().getReadStatusOrDefault(Math.abs(path.hashCode()), true).chapter_id;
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
}
